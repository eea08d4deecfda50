/*
 * A mutable settings bean implementing IPostfixMilterSettings; Lombok's @Data supplies its
 * getters, setters, equals, hashCode and toString.
 */
package msh.app.lib.settings;

import java.io.Serial;

import lombok.Data;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.ServerConfig;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.lib.base.ac.AccessControl;

/** The settings file's root; a new instance holds the defaults. */
@Data
public class PostfixMilterSettings implements IPostfixMilterSettings {
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Each section starts out as a new default object, so a fresh instance returns no null section
     * until a setter stores one.
     */
    private ServerConfig serverConfig = new ServerConfig();
    private AccessControl accessControl = new AccessControl();
    private DirectoryConfig directoryConfig = new DirectoryConfig();
    private DiagnosticLogsConfig diagnosticLogsConfig = new DiagnosticLogsConfig();
    private ThresholdConfig thresholdConfig = new ThresholdConfig();
}
