/*
 * Date utility; daysBetween counts whole days and is negative when to precedes from, so 1 to 3
 * March gives 2.
 */
package msh.lib.base.helpers;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public final class DateHelper {
    private DateHelper() {
    }

    public static long daysBetween(LocalDate from, LocalDate to) {
        return ChronoUnit.DAYS.between(from, to);
    }
}
