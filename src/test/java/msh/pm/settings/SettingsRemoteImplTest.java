/*
 * Checks how SettingsRemoteImpl handles credentials once access control is turned on or off. With
 * access control off, only anonymous calls pass. After settings that turn it on with one user are
 * saved, only that user's exact credentials or MilterCredentials pass. The empty log list serves
 * only to show that a call got past the check.
 */
package msh.pm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.List;

import msh.app.lib.IO;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.SettingsManager;
import msh.lib.base.ContextAdapter;
import msh.lib.base.MilterCredentials;
import msh.lib.base.UserCredentials;
import msh.lib.base.iface.IEnvContext;
import msh.pm.settings.context.EnvContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsRemoteImplTest
{
    @TempDir
    Path dir;

    @Test
    void credentialsFollowAccessControl() throws Exception
    {
        var context = new ContextAdapter();
        var env = new EnvContext(dir.toString());
        env.put(IO.FILENAME_SETTINGS, "settings.xml");
        context.put(IEnvContext.class, env);
        context.put(BufferedReadFileToString.class, new BufferedReadFileToString());
        var manager = new SettingsManager(context);
        // The third argument is null: the calls made here do not need it.
        var remote = new SettingsRemoteImpl(context, manager, null);
        var admin = new UserCredentials("admin", "secret");

        // access control off: anonymous only
        assertEquals(List.of(), remote.getGeneralEventsList(null));
        assertThrows(RemoteException.class, () -> remote.getGeneralEventsList(admin));

        var settings = new PostfixMilterSettings();
        settings.getAccessControl().setEnabled(true);
        settings.getAccessControl().getUsers().add(admin);
        // Saving through the same manager that the remote object reads makes the new rule apply to
        // the next call.
        manager.save(settings);

        assertThrows(RemoteException.class, () -> remote.getGeneralEventsList(null));
        assertEquals(List.of(), remote.getGeneralEventsList(admin));
        assertThrows(RemoteException.class, () -> remote.getGeneralEventsList(new UserCredentials("admin", "wrong")));
        // MilterCredentials pass without a user entry when created in-process, as here.
        assertEquals(List.of(), remote.getGeneralEventsList(new MilterCredentials()));
    }
}
