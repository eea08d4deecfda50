/*
 * Tests CommandLineParser against a list of allowed names: a listed name takes the next argument
 * as its value, and unlisted names produce no entry.
 */
package msh.lib.base.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class CommandLineParserTest {
    private static final String[] NAMES = {"milter-port", "pool-size", "queue-size"};

    @Test
    void takesListedNameWithValueAndSkipsUnlistedName() {
        CommandLineArgs args = new CommandLineParser(
                new String[]{"-other", "1", "-milter-port", "10025"}, NAMES).proceed();
        assertEquals("10025", args.get("milter-port"));
        assertFalse(args.containsKey("other"));
    }

    @Test
    void leavesOutListedNameWithoutValue() {
        // "-pool-size" is followed by another name and "-milter-port" by nothing, so neither gets
        // a value or an entry.
        CommandLineArgs args = new CommandLineParser(
                new String[]{"-pool-size", "-queue-size", "5", "-milter-port"}, NAMES).proceed();
        assertFalse(args.containsKey("pool-size"));
        assertFalse(args.containsKey("milter-port"));
        assertEquals("5", args.get("queue-size"));
    }
}
