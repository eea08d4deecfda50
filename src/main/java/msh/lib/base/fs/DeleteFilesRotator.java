/*
 * Deletes files that are older than an age limit from a list produced by the supplier, computing
 * the cutoff from an injected seconds clock.
 */
package msh.lib.base.fs;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DeleteFilesRotator {
    private static final long MAX_AGE_DAYS = 30;
    private final Supplier<List<File>> supplier;
    private final LongSupplier clockSeconds;

    /** Deletes the supplied files last modified more than 30 days before the clock's now. */
    public void rotate() {
        // Example: now at 3,000,000 s minus 2,592,000 s for 30 days gives 408,000 s, which becomes
        // 408,000,000 ms to match the unit of lastModified.
        long limitMillis = TimeUnit.SECONDS.toMillis(clockSeconds.getAsLong() - TimeUnit.DAYS.toSeconds(MAX_AGE_DAYS));
        for (File file : supplier.get()) {
            // A failed delete is only logged, and the loop goes on with the next file.
            if (file.lastModified() < limitMillis && !file.delete()) {
                log.warn("Cannot delete {}", file);
            }
        }
    }
}
