/*
 * Joins path parts with the platform separator; an empty parts array throws
 * ArrayIndexOutOfBoundsException at parts[0].
 */
package msh.lib.base.helpers;

import java.nio.file.Paths;
import java.util.Arrays;

public final class FsUtils {
    private FsUtils() {
    }

    public static String combinePath(String... parts) {
        return Paths.get(parts[0], Arrays.copyOfRange(parts, 1, parts.length)).toString();
    }
}
