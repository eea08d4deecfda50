package msh.lib.base.cmdline;

import java.io.Serial;
import java.util.HashMap;

/** Argument name (without the leading dash) to its value. */
public class CommandLineArgs extends HashMap<String, String> {
    /**
     * A HashMap, so a later put for the same name replaces the earlier value.
     */
    @Serial
    private static final long serialVersionUID = 1L;
}
