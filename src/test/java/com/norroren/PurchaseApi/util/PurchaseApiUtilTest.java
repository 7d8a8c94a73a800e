/*
 * Tests AwaitingResult, which blocks a caller until another thread hands it a result list or a
 * timeout passes. It also tests PriceParser, which turns a price text into an optional number, and
 * the cases show which digits it keeps.
 */
package com.norroren.PurchaseApi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norroren.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** The purchase helpers: waiting for another thread's results and reading a price text. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseApiUtilTest {
    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void awaitAndGetReturnsWhatAnotherThreadSetsOrEmptyAfterTheTimeout() {
        // The worker thread sleeps 150 ms before it sets the results, so AwaitAndGet must really
        // block rather than read the list at once.
        AwaitingResult<String> awaiting = new AwaitingResult<>();
        List<String> results = Collections.singletonList("gems");
        new Thread(() -> {
            try {
                Thread.sleep(150);
            } catch (InterruptedException ignored) {
            }
            awaiting.SetResults(results);
        }).start();
        // assertSame requires the very list instance that was passed to SetResults, not a copy.
        assertSame(results, awaiting.AwaitAndGet(5000));

        AwaitingResult<String> silent = new AwaitingResult<>();
        long started = System.currentTimeMillis();
        List<String> none = silent.AwaitAndGet(300);
        assertTrue(none.isEmpty());
        // On timeout the result is an empty list, returned only after the full 300 ms wait.
        assertTrue(System.currentTimeMillis() - started >= 300);
        silent.StopWaiting();
        // After StopWaiting, a zero wait must return a different list object from the one the
        // timeout returned.
        assertNotSame(none, silent.AwaitAndGet(0));
    }

    @Test
    public void priceParserKeepsTheDigitsSpanWithAPoint() {
        // The currency prefix is dropped and the comma is read as a decimal point, so "1,99" gives
        // 1.99.
        assertEquals(Optional.of(1.99), PriceParser.Parse("US$ 1,99"));
        assertEquals(Optional.of(1234.5), PriceParser.Parse("1234.50 RUB"));
        assertEquals(Optional.of(7.0), PriceParser.Parse("7"));
        // When a space splits the number, the expected result is 0.0, not 1234.56 and not 1.0.
        assertEquals(Optional.of(0.0), PriceParser.Parse("1 234,56 EUR"));
        // A text with no digits, including the empty text, gives an empty Optional.
        assertFalse(PriceParser.Parse("free").isPresent());
        assertFalse(PriceParser.Parse("").isPresent());
    }
}
