/*
 * A per-message trace: info adds a formatted line, and getLines returns the lines gathered so far.
 */
package msh.app.lib.log.iface;

import java.util.List;

public interface IMessageProcessingTrace {
    void info(String format, Object... args);

    List<String> getLines();
}
