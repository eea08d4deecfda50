/*
 * Checks that DeleteFilesRotator removes only those files that pass the supplier's name filter and
 * were last modified more than 30 days before a fixed clock.
 */
package msh.lib.base.fs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteFilesRotatorTest {
    /**
     * Clock value in seconds, handed to the rotator and used to set file ages.
     */
    private static final long NOW = 2_000_000_000L;

    @TempDir
    Path dir;

    @Test
    void deletesOnlyMatchingFilesOlderThan30Days() throws IOException {
        File old = file("messages-20240101.log", 31);
        File recent = file("messages-20240201.log", 29);
        // Old enough, but its name fails the regex, so it must stay.
        File otherOld = file("milter-00001.log", 31);
        DiagnosticLogsSupplier supplier = new DiagnosticLogsSupplier(dir.toString(),
                new FilenameFilterRegex("messages-\\d{8}\\.log"));

        new DeleteFilesRotator(supplier, () -> NOW).rotate();

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(otherOld.exists());
    }

    private File file(String name, long ageDays) throws IOException {
        File f = dir.resolve(name).toFile();
        assertTrue(f.createNewFile());
        // setLastModified takes milliseconds: NOW minus the age in seconds, converted. For
        // example, 31 days puts the file 2,678,400 s before NOW.
        assertTrue(f.setLastModified(TimeUnit.SECONDS.toMillis(NOW - TimeUnit.DAYS.toSeconds(ageDays))));
        return f;
    }
}
