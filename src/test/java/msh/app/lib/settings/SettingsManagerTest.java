/*
 * Checks that settings saved by one SettingsManager are read back by a new manager over the same
 * temp folder, and that a truncated settings file yields null. Each call to manager() builds a
 * fresh context with the environment rooted at the temp folder, the settings file name, and a file
 * reader. As the second test shows, the file lives under etc/.
 */
package msh.app.lib.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import msh.app.lib.IO;
import msh.app.lib.directoryservice.config.DirectoryType;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.lib.base.ContextAdapter;
import msh.lib.base.UserCredentials;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.pm.settings.context.EnvContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsManagerTest {
    @TempDir
    Path dir;

    /**
     * A new manager per call means nothing held in memory by the saving instance can answer the
     * read; the values must come from the file.
     */
    private SettingsManager manager() {
        EnvContext env = new EnvContext(dir.toString());
        env.put(IO.FILENAME_SETTINGS, "settings.xml");
        IContext context = new ContextAdapter();
        context.put(IEnvContext.class, env);
        context.put(BufferedReadFileToString.class, new BufferedReadFileToString());
        return new SettingsManager(context);
    }

    @Test
    void savedSettingsAreReadBackByAnotherManager() throws Exception {
        PostfixMilterSettings settings = new PostfixMilterSettings();
        settings.getAccessControl().setEnabled(true);
        settings.getAccessControl().getUsers().add(new UserCredentials("admin", "secret"));
        settings.getThresholdConfig().setMaxMessages(7);
        settings.getDirectoryConfig().setType(DirectoryType.LDAP);
        settings.getDiagnosticLogsConfig().setFilterSenderEmail("a@b.c");
        manager().save(settings);

        IPostfixMilterSettings read = (IPostfixMilterSettings) manager().get();
        assertEquals("secret", read.getAccessControl().getUsers().getUserCredentials("admin").getPassword());
        // A user name that was never added gives null rather than an exception.
        assertNull(read.getAccessControl().getUsers().getUserCredentials("guest"));
        assertEquals(7, read.getThresholdConfig().getMaxMessages());
        assertEquals("a@b.c", read.getDiagnosticLogsConfig().getFilterSenderEmail());
        assertEquals(DirectoryType.LDAP, read.getDirectoryConfig().getType());
        // The SMTP port was never set here; 25 is what a fresh settings object holds, and it
        // survives the save and load.
        assertEquals(25, read.getServerConfig().getSmtpPort());
    }

    @Test
    void unreadableFileGivesNull() throws Exception {
        Files.createDirectories(dir.resolve("etc"));
        // XML cut off after an open element cannot be parsed, and get() reports that as null.
        Files.writeString(dir.resolve("etc/settings.xml"), "<PostfixMilterSettings><serverConfig>");
        assertNull(manager().get());
    }
}
