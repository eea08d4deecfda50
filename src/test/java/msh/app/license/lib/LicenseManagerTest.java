/*
 * Exercises license key handling in a temp install folder. A missing, damaged or foreign-signed
 * key each produces its own reason, an invalid import is refused before anything is written, and
 * the license id persists across managers. manager() builds a new LicenseManager over a context
 * naming the key file and supplying a LicenseIdService. The tests place the key file under etc/.
 */
package msh.app.license.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import msh.app.lib.IO;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.license.lib.id.LicenseIdGenerator;
import msh.app.license.lib.service.LicenseIdService;
import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.pm.settings.context.EnvContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseManagerTest {
    @TempDir
    Path dir;

    private LicenseManager manager() {
        EnvContext env = new EnvContext(dir.toString());
        env.put(IO.FILENAME_LICENSE, "license.key");
        IContext context = new ContextAdapter();
        context.put(IEnvContext.class, env);
        context.put(BufferedReadFileToString.class, new BufferedReadFileToString());
        return new LicenseManager(context, new LicenseIdService(context, new LicenseIdGenerator()));
    }

    // A well-formed key for this installation, signed by a key pair that is not the program's.
    private byte[] foreignKey(LicenseManager manager) throws Exception {
        // A fresh Ed25519 pair each time, so the signature is well-formed but cannot verify
        // against the program's own key.
        var pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        // The fields carry this installation's license id, so the reason reported is the bad
        // signature.
        byte[] fields = ("appId=LIC-MSHPM-CC4\nlicenseId=" + manager.getLicenseId() + "\ntype=FULL\n")
                .getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(pair.getPrivate());
        signer.update(fields);
        var b64 = Base64.getEncoder();
        // Key layout: Base64 of the fields, a newline, Base64 of the signature, a newline, all as
        // ASCII bytes.
        return (b64.encodeToString(fields) + "\n" + b64.encodeToString(signer.sign()) + "\n")
                .getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void keyFileIsReadAgainOnEveryCall() throws Exception {
        LicenseManager manager = manager();
        ILicenseValid valid = manager.getLicense().getLicenseValid();
        assertFalse(valid.getValue());
        assertEquals("License key not found", valid.getReason());

        // The key appears only after the first read, and the same manager then reports it, so the
        // file is read again rather than remembered.
        Files.createDirectories(dir.resolve("etc"));
        Files.writeString(dir.resolve("etc/license.key"), "not a key");
        // Text that does not parse as a key is reported as damaged, not as a signature failure.
        assertEquals("License key is damaged", manager.getLicense().getLicenseValid().getReason());
    }

    @Test
    void keyOfAnotherSignerIsRefused() throws Exception {
        LicenseManager manager = manager();
        Files.createDirectories(dir.resolve("etc"));
        Files.write(dir.resolve("etc/license.key"), foreignKey(manager));
        ILicenseValid valid = manager.rereadLicense().getLicenseValid();
        assertFalse(valid.getValue());
        assertEquals("License key signature is invalid", valid.getReason());
    }

    @Test
    void importOfAnInvalidKeyWritesNothing() throws Exception {
        LicenseManager manager = manager();
        byte[] key = foreignKey(manager);
        // The exception message carries the same reason getLicenseValid would give.
        var ex = assertThrows(IllegalArgumentException.class, () -> manager.importLicenseKey(key));
        assertEquals("License key signature is invalid", ex.getMessage());
        // Validation happens before the write, so a refused key leaves no file behind and the
        // state stays "not found".
        assertFalse(Files.exists(dir.resolve("etc/license.key")));
        assertEquals("License key not found", manager.getLicense().getLicenseValid().getReason());
    }

    @Test
    void licenseIdIsKeptAcrossManagers() {
        // The first call creates an id and stores it; a second manager over the same folder reads
        // back the same value.
        String id = manager().getLicenseId();
        assertFalse(id.isBlank());
        LicenseManager second = manager();
        assertEquals(id, second.getLicenseId());
        // A blank id is ignored and the stored id stays; a non-blank one replaces it for later
        // managers.
        second.writeLicenseId(" ");
        assertEquals(id, manager().getLicenseId());
        second.writeLicenseId("CLIENT-ID");
        assertEquals("CLIENT-ID", manager().getLicenseId());
    }
}
