/*
 * Passes a result list between threads: SetResults or StopWaiting marks it ready, and AwaitAndGet
 * polls until then or a timeout.
 */
package com.norroren.PurchaseApi.util;

import com.bosphere.filelogger.FL;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AwaitingResult<E> {
    private final AtomicBoolean mReady = new AtomicBoolean(false);

    private List<E> mResults = new ArrayList<E>();

    public List<E> AwaitAndGet(int timeoutMs) {
        long started = System.currentTimeMillis();
        // Polls every 100 ms; interrupts are logged and do not stop waiting.
        while (!mReady.get()) {
            if (started + timeoutMs <= System.currentTimeMillis())
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                FL.e(e);
            }
        }
        // Timeout returns a new empty list.
        if (!mReady.get()) {
            return new ArrayList<E>();
        }
        return mResults;
    }

    public void StopWaiting() {
        mReady.set(true);
    }

    public void SetResults(List<E> results) {
        mResults = results;
        mReady.set(true);
    }
}
