/*
 * Immutable major.minor.build version that can print any number of its leading parts.
 */
package msh.lib.base;

import java.io.Serial;
import java.util.Arrays;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import msh.lib.base.iface.IVersionInfo;

@Getter
@RequiredArgsConstructor
public class VersionInfo implements IVersionInfo {
    @Serial
    private static final long serialVersionUID = 1L;
    private final int major;
    private final int minor;
    private final int build;

    @Override
    public String toString(int parts) {
        // limit keeps the first parts numbers: for 1, 2, 3 a parts of 2 gives "1.2", 5 gives
        // "1.2.3", 0 gives an empty string, and a negative value throws IllegalArgumentException.
        return Arrays.stream(new int[]{major, minor, build}).limit(parts)
                .mapToObj(String::valueOf).collect(Collectors.joining("."));
    }
}
