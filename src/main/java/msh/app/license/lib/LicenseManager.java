/*
 * Loads, validates and imports the licence key kept in the app settings directory. Every read goes
 * through check, which rejects a key step by step (shape, signature, product, installation,
 * expiry) and returns an invalid License with the first failing reason instead of throwing.
 * rereadLicense and importLicenseKey are synchronized on this manager, so a read never overlaps an
 * import's write.
 */
package msh.app.license.lib;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Properties;

import lombok.RequiredArgsConstructor;

import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.license.lib.service.LicenseIdService;
import msh.lib.base.VersionInfo;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/**
 * The licence key file holds two base64 lines: the licence fields (properties text: appId, licenseId,
 * type, and optional expiryDate yyyy-MM-dd, versionLimit major.minor, licensedTo) and their Ed25519
 * signature, which must verify with PUBLIC_KEY.
 */
@RequiredArgsConstructor
public class LicenseManager {
    private static final String PUBLIC_KEY = "MCowBQYDK2VwAyEAjhlURznagVubSXZliMLeriNyW04rcgDALPU7FNAAioM=";
    private static final String NOT_FOUND = "License key not found";

    private final IContext context;
    private final LicenseIdService idService;

    /** Reads and checks the key file on every call, so a key imported or expired meanwhile is seen. */
    public ILicense getLicense() {
        // Not synchronized itself; the lock is taken inside rereadLicense.
        return rereadLicense();
    }

    public synchronized ILicense rereadLicense() {
        final File file = path().toFile();
        try {
            // A missing file and an unreadable one give different reasons; readable content is
            // handed to check as text.
            return file.exists() ? check(context.getAs(BufferedReadFileToString.class).read(file)) : License.invalid(NOT_FOUND);
        } catch (IOException ex) {
            return License.invalid("License key cannot be read");
        }
    }

    /** Writes the key only when it is valid; otherwise throws with the reason. */
    public synchronized ILicense importLicenseKey(byte[] content) throws IOException {
        // The bytes are checked before anything touches disk, so an invalid key never replaces a
        // stored one.
        final ILicense imported = check(new String(content, StandardCharsets.US_ASCII));
        if (!imported.getLicenseValid().getValue()) {
            throw new IllegalArgumentException(imported.getLicenseValid().getReason());
        }
        // Creates the settings directory if needed, then writes the raw bytes unchanged.
        Files.createDirectories(path().getParent());
        Files.write(path(), content);
        return imported;
    }

    public String getLicenseId() {
        return idService.getLicenseId();
    }

    public synchronized void writeLicenseId(String id) {
        idService.writeLicenseId(id);
    }

    private ILicense check(String key) {
        try {
            // Any whitespace, a line break included, separates the two base64 parts; one part or
            // three are rejected.
            final String[] parts = key.trim().split("\\s+");
            if (parts.length != 2) {
                return License.invalid("License key is damaged");
            }
            final byte[] fields = Base64.getDecoder().decode(parts[0]);
            // The signature covers the decoded field bytes, so the fields are parsed only after it
            // verifies.
            if (!verify(fields, Base64.getDecoder().decode(parts[1]))) {
                return License.invalid("License key signature is invalid");
            }
            final Properties p = new Properties();
            p.load(new StringReader(new String(fields, StandardCharsets.UTF_8)));
            final IEnvContext env = context.getAs(IEnvContext.class);
            if (!env.getAppID().equals(p.getProperty("appId"))) {
                return License.invalid("License key is for another product");
            }
            // Compared against this installation's id from the id service.
            if (!idService.getLicenseId().equals(p.getProperty("licenseId"))) {
                return License.invalid("License key is for another installation");
            }
            final String expiry = p.getProperty("expiryDate");
            final LocalDate expiryDate = expiry == null ? null : LocalDate.parse(expiry);
            // isAfter is strict, so the key still works on its expiry day; no expiryDate means no
            // expiry.
            if (expiryDate != null && env.getCurrentLocalDate().isAfter(expiryDate)) {
                return License.invalid("License key has expired");
            }
            final String limit = p.getProperty("versionLimit");
            final String[] mm = limit == null ? null : limit.split("\\.");
            // A limit of 3.2 becomes version 3.2.0; a limit without a dot, a missing or unknown
            // type, or a bad date throws and lands in the catch as damaged.
            return new License(new LicenseValid(true, null), LicenseType.valueOf(p.getProperty("type")), expiryDate,
                    mm == null ? null : new VersionInfo(Integer.parseInt(mm[0]), Integer.parseInt(mm[1]), 0),
                    p.getProperty("licensedTo"));
        } catch (Exception ex) {
            return License.invalid("License key is damaged");
        }
    }

    private static boolean verify(byte[] data, byte[] signature) {
        try {
            // Any algorithm or key failure counts as not verified rather than an error.
            final Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(KeyFactory.getInstance("Ed25519")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException ex) {
            return false;
        }
    }

    private Path path() {
        final IEnvContext env = context.getAs(IEnvContext.class);
        // Settings directory plus licence file name, both from IEnvContext.
        return Path.of(env.getAppSettingsDirPath(), env.getAppLicenseFileName());
    }
}
