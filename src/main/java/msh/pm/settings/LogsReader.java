/*
 * Supplies the file-name patterns for the base log reader: numbered logs with five digits, such as
 * milter-00042.log or settings-00042.log.
 */
package msh.pm.settings;

import msh.app.lib.log.AbstractLogsReader;
import msh.lib.base.iface.IContext;

public class LogsReader extends AbstractLogsReader {
    public LogsReader(IContext context, String logsDirPath) {
        super(context, logsDirPath);
    }

    @Override
    public String getMilterRegexFilter() {
        return "milter-\\d{5}\\.log";
    }

    @Override
    public String getSettingsRegexFilter() {
        return "settings-\\d{5}\\.log";
    }
}
