/*
 * Rate limiter that grants at most one acquisition per interval, measured on an injected seconds
 * clock.
 */
package msh.lib.base;

import java.util.function.LongSupplier;

public class Throttler {
    private final LongSupplier clockSeconds;
    private final long intervalSeconds;
    /**
     * Long.MIN_VALUE makes the first tryAcquire succeed whatever the clock reads.
     */
    private long next = Long.MIN_VALUE;

    public Throttler(LongSupplier clockSeconds, int amount, IntervalUnitType unit) {
        this.clockSeconds = clockSeconds;
        // Example: amount 5 with MINUTE gives 300 seconds; the int is widened to long before
        // multiplying.
        this.intervalSeconds = amount * unit.getSeconds();
    }

    /** True at most once per interval. */
    public synchronized boolean tryAcquire() {
        long now = clockSeconds.getAsLong();
        if (now < next) {
            return false;
        }
        // Only a granted call moves the next time, so refused calls never push it further back.
        next = now + intervalSeconds;
        return true;
    }
}
