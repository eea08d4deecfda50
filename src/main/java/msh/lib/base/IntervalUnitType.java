/*
 * Interval units, each carrying its length in seconds.
 */
package msh.lib.base;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum IntervalUnitType {
    MINUTE(60);

    private final long seconds;
}
