/*
 * Starts the settings service through Entry.main on two free ports and drives it through the RMI
 * registry, as a remote client would. It checks the version, a save and reload of the server
 * settings, and the license state of a fresh install. It also checks that calls with missing or
 * client-made credentials throw RemoteException.
 */
package msh.pm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import msh.app.lib.DEFS;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.settings.IServerSettings;
import msh.app.lib.settings.IServerSettingsRemote;
import msh.lib.base.MilterCredentials;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntryTest
{
    @TempDir
    Path dir;

    @Test
    void serviceAnswersOverRmi() throws Exception
    {
        int in, out;
        // Port 0 lets the system pick free ports; the sockets close at the end of the try so that
        // the service can bind them.
        try (var a = new ServerSocket(0); var b = new ServerSocket(0))
        {
            in = a.getLocalPort();
            out = b.getLocalPort();
        }
        System.setProperty("installdir", dir.toString());
        Entry.main(new String[] { "-settings-port-in", "" + in, "-settings-port-out", "" + out });

        var remote = (IServerSettingsRemote) LocateRegistry.getRegistry(in).lookup("RMI-MSHPME6643C94C4FA7D4ACF1226B388K");
        // Only the first three version parts are compared.
        assertEquals(DEFS.APP_VERSION.toString(3), remote.getVersion().toString(3));

        // Loads, changes, saves and loads again, so the SMTP host must survive the save.
        IServerSettings settings = remote.getServerSettings(null, null);
        settings.getServerConfig().setSmtpHost("mx.example.org");
        remote.saveServerSettings(null, settings);
        assertEquals("mx.example.org", remote.getServerSettings(null, null).getServerConfig().getSmtpHost());

        ILicense license = remote.getLicense();
        // A fresh temp directory holds no license key, so the license reads as invalid with that
        // reason.
        assertFalse(license.getLicenseValid().getValue());
        assertEquals("License key not found", license.getLicenseValid().getReason());
        assertThrows(RemoteException.class, () -> remote.writeLicenseKey(null, new byte[] { 1, 2, 3 }));
        // the milter's marker counts only in-process, not from a client over RMI
        assertThrows(RemoteException.class, () -> remote.getGeneralEventsList(new MilterCredentials()));
    }
}
