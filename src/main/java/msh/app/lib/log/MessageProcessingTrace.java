/*
 * Collects formatted trace lines for one message in the order they arrive; MessageTextLogCreator
 * stores them under the record's "trace" field.
 */
package msh.app.lib.log;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import msh.app.lib.log.iface.IMessageProcessingTrace;

@Getter
public class MessageProcessingTrace implements IMessageProcessingTrace {
    private final List<String> lines = new ArrayList<>();

    @Override
    public void info(String format, Object... args) {
        // String.format throws when the format does not fit its args.
        lines.add(String.format(format, args));
    }
}
