/*
 * Server settings extended with the diagnostic-log configuration and the per-sender threshold
 * configuration.
 */
package msh.app.lib.settings;

import msh.app.lib.DiagnosticLogsConfig;

public interface IPostfixMilterSettings extends IServerSettings {
    DiagnosticLogsConfig getDiagnosticLogsConfig();

    ThresholdConfig getThresholdConfig();
}
