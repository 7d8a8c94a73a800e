/*
 * Splits a list into consecutive sublists of at most batchSize elements.
 */
package com.norroren;

import java.util.ArrayList;
import java.util.List;

class Utils {
    public static <T> List<List<T>> GetBatches(List<T> collection, int batchSize) {
        List<List<T>> batches = new ArrayList<List<T>>();
        for (int i = 0; i < collection.size(); i += batchSize) {
            // End is clamped to the list size: 5 items with batch 2 give [0,2), [2,4), [4,5).
            int end = Math.min(collection.size() - i, batchSize) + i;
            batches.add(collection.subList(i, end));
        }
        return batches;
    }
}
