package msh.app.license.lib.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import lombok.RequiredArgsConstructor;

import msh.app.license.lib.id.LicenseIdGenerator;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/** The installation's licence id, kept in the settings folder. */
@RequiredArgsConstructor
public class LicenseIdService {
    private static final String FILE_NAME = "license.id";

    private final IContext context;
    private final LicenseIdGenerator generator;

    public synchronized String getLicenseId() {
        final Path path = path();
        try {
            // The stored id is trimmed, so a trailing newline added by hand still matches.
            if (Files.exists(path)) {
                return Files.readString(path).trim();
            }
            Files.createDirectories(path.getParent());
            final String id = generator.generate();
            // CREATE_NEW: when the other program made the id first, keep that one.
            Files.writeString(path, id, StandardOpenOption.CREATE_NEW);
            return id;
        } catch (FileAlreadyExistsException ex) {
            // Another process created the file between the exists check and the write, so its id
            // is read back.
            return getLicenseId();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Stores an id sent by a client; a null or blank one changes nothing. */
    public synchronized void writeLicenseId(String id) {
        if (id == null || id.isBlank()) {
            return;
        }
        try {
            Files.createDirectories(path().getParent());
            // Overwrites any existing id; a licence key signed for the old id stops matching.
            Files.writeString(path(), id.trim());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private Path path() {
        return Path.of(context.getAs(IEnvContext.class).getAppSettingsDirPath(), FILE_NAME);
    }
}
