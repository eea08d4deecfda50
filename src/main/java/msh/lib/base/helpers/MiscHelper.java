/*
 * Runs code that may throw checked exceptions and swallows any Exception, logging only its text at
 * debug level; Errors still propagate.
 */
package msh.lib.base.helpers;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class MiscHelper {
    @FunctionalInterface
    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    private MiscHelper() {
    }

    public static void executeQuietly(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Exception ex) {
            log.debug("Ignored: {}", ex.toString());
        }
    }
}
