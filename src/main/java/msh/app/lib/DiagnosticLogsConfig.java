/*
 * Holds the diagnostic switches: logging on or off, an optional sender-email filter with its
 * address, and message dumping, with Lombok accessors.
 */
package msh.app.lib;

import java.io.Serial;
import java.io.Serializable;

import lombok.Data;

@Data
public class DiagnosticLogsConfig implements Serializable {
    @Serial
    private static final long serialVersionUID = 1L;

    private boolean diagnosticsEnabled;
    private boolean filterBySenderEmail;
    private String filterSenderEmail;
    private boolean dumpMessagesEnabled;
}
