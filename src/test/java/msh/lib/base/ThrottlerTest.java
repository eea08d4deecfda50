/*
 * Checks that a Throttler with a 5-minute interval, driven by an AtomicLong clock, grants the
 * first tryAcquire and no other until 300 seconds later.
 */
package msh.lib.base;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class ThrottlerTest {
    @Test
    void saysYesOncePerInterval() {
        AtomicLong now = new AtomicLong(1000);
        Throttler throttler = new Throttler(now::get, 5, IntervalUnitType.MINUTE);
        assertTrue(throttler.tryAcquire());
        assertFalse(throttler.tryAcquire());
        // At 1299 only 299 s of the 5 × 60 have passed, so it still refuses; at 1300 the interval
        // is over.
        now.addAndGet(299);
        assertFalse(throttler.tryAcquire());
        now.addAndGet(1);
        assertTrue(throttler.tryAcquire());
        assertFalse(throttler.tryAcquire());
    }
}
