package msh.lib.base.cmdline;

import java.util.List;

public class CommandLineParser {
    private final String[] args;
    private final List<String> names;

    public CommandLineParser(String[] args, String[] names) {
        this.args = args;
        // List.of throws NullPointerException if any name is null.
        this.names = List.of(names);
    }

    /** Takes `-name value` pairs of the listed names; a listed name without a value is left out. */
    public CommandLineArgs proceed() {
        CommandLineArgs result = new CommandLineArgs();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Example: with names {"port"}, the input -port 25 -x gives port=25. A value starting
            // with "-" is never taken, so -port -1 leaves port out.
            if (arg.startsWith("-") && names.contains(arg.substring(1))
                    && i + 1 < args.length && !args[i + 1].startsWith("-")) {
                // The pre-increment consumes the value, so it is not read again as a name.
                result.put(arg.substring(1), args[++i]);
            }
        }
        return result;
    }
}
