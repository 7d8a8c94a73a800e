/*
 * Extracts a number from a formatted price string by taking the text from the first to the last
 * digit.
 */
package com.norroren.PurchaseApi.util;

import com.bosphere.filelogger.FL;

import java.util.Optional;

public class PriceParser {

    public static Optional<Double> Parse(String price) {
        int start = -1;
        int end = 0;
        char currentChar;
        for (int i = 0; i < price.length(); ++i) {
            currentChar = price.charAt(i);
            if (Character.isDigit(currentChar)) {
                if (start == -1)
                    start = i;
                end = i;
            }
        }
        if (start == -1)
            return Optional.empty();
        String value = price.substring(start, end + 1);
        // Commas become decimal points: "1,99 €" gives "1,99", then 1.99.
        value = value.replaceAll(",", ".");
        double result = 0.0d;
        try {
            // Unparsable text is logged and yields Optional of 0.0; only a digit-free string gives
            // empty.
            result = Double.parseDouble(value);
        } catch (Exception ex) {
            FL.e("PriceParser", ex);
        }
        return Optional.of(result);
    }
}
