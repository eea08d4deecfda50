package msh.app.lib.protector;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Messages of one sender in the window that began at windowStart (env clock, seconds). */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ThresholdCounter {
    private String sender;
    /**
     * In seconds from the env clock; the window ends intervalMinutes * 60 seconds later.
     */
    private long windowStart;
    private int count;
}
