package msh.app.lib.settings;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import msh.app.lib.helpers.BufferedReadFileToString;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/** The XML settings file, read on every get() so that each program sees what the other saved. */
@Slf4j
@RequiredArgsConstructor
public class SettingsManager {
    /**
     * Unknown elements are ignored, so a file with extra fields still loads.
     */
    private static final ObjectMapper XML = new XmlMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .enable(SerializationFeature.INDENT_OUTPUT)
            // XML writes null as an empty element, which reads back as "": leave nulls out instead.
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final IContext context;

    /** The saved settings, the defaults when there is no file, or null when it cannot be read. */
    public IServerSettings get() {
        final File file = path().toFile();
        if (!file.exists()) {
            return new PostfixMilterSettings();
        }
        try {
            // Any failure, whether I/O or parsing, is caught and gives null; callers must handle
            // null.
            final String xml = context.getAs(BufferedReadFileToString.class).read(file);
            return XML.readValue(xml, PostfixMilterSettings.class);
        } catch (Exception ex) {
            log.error("Cannot read settings file '{}': {}", file, ex.getMessage());
            return null;
        }
    }

    public void save(IServerSettings settings) throws IOException {
        final Path path = path();
        // Creates the settings folder on the first save.
        Files.createDirectories(path.getParent());
        // Written aside and moved in, so the other program never reads a half-written file.
        final Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.write(tmp, XML.writeValueAsBytes(settings));
        // The .tmp file sits beside the target, so the move stays inside one folder, as an atomic
        // rename needs.
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private Path path() {
        // The folder and file name are read from the env context on every call.
        final IEnvContext env = context.getAs(IEnvContext.class);
        return Path.of(env.getAppSettingsDirPath(), env.getAppSettingsFileName());
    }
}
