/*
 * Holds the SMTP host and port, defaulting to localhost and 25, with Lombok accessors.
 */
package msh.app.lib;

import java.io.Serial;
import java.io.Serializable;

import lombok.Data;

@Data
public class ServerConfig implements Serializable {
    @Serial
    private static final long serialVersionUID = 1L;

    private String smtpHost = "localhost";
    private int smtpPort = 25;
}
