/*
 * Lists and reads the log files of one folder, and turns message-log JSON lines into text rows for
 * display. Subclasses supply the file-name regexes for the two event lists. The private list
 * method matches a regex against the folder and returns the names sorted. The private read method
 * loads one file through the shared BufferedReadFileToString and yields "" for a refused name or
 * an IO error. Message records are parsed with the context's ObjectMapper, and a line that does
 * not parse is skipped rather than failing the whole request.
 */
package msh.app.lib.log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.MessageDump;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.lib.base.fs.FilenameFilterRegex;
import msh.lib.base.iface.IContext;

/**
 * Reads the log files of one folder for the settings clients. Only plain file names inside that
 * folder are read.
 */
@Slf4j
public abstract class AbstractLogsReader {
    private final String logsDirPath;
    private final BufferedReadFileToString reader;
    private final ObjectMapper mapper;

    protected AbstractLogsReader(IContext context, String logsDirPath) {
        this.logsDirPath = logsDirPath;
        // Both helpers are fetched from the context once, here, and are then used by every call.
        this.reader = context.getAs(BufferedReadFileToString.class);
        this.mapper = context.getAs(ObjectMapper.class);
    }

    /**
     * Regex matched against the file names in the folder to build getGeneralEventsList.
     */
    public abstract String getMilterRegexFilter();

    public abstract String getSettingsRegexFilter();

    public List<String> getGeneralEventsList() {
        return list(getMilterRegexFilter());
    }

    public List<String> getSettingsEventsList() {
        return list(getSettingsRegexFilter());
    }

    /**
     * Splits the content on line terminators; a refused or unreadable file reads as "", which
     * gives an empty list.
     */
    public List<String> getCommonEvents(String filename) {
        return read(filename).lines().toList();
    }

    /** One tab-separated line per record: time, MSH id, queue id, sender, recipients, subject, status. */
    public List<String> getMessageEvents(String filename) {
        List<String> result = new ArrayList<>();
        for (String line : getCommonEvents(filename)) {
            JsonNode n = parse(line);
            if (n == null) {
                continue;
            }
            List<String> recipients = new ArrayList<>();
            // path returns a missing node for an absent field, and its forEach visits nothing, so
            // a record without recipients gets an empty column.
            n.path("recipients").forEach(r -> recipients.add(r.asText()));
            // Example: for a record holding only mshId "a" and recipients ["x","y"], the row has
            // seven columns: "a" second, "x,y" fifth, and "" in each of the others.
            result.add(String.join("\t", text(n, "time"), text(n, "mshId"), text(n, "queueId"), text(n, "sender"),
                    String.join(",", recipients), text(n, "subject"), text(n, "status")));
        }
        return result;
    }

    /** The JSON record of that MSH id from any message log, or "" when there is none. */
    public String getMessageEvent(String id) {
        // Files are searched in sorted name order, which for the eight-digit day names is oldest
        // first; the first match returns, so an id that appears twice yields its earliest record.
        for (String name : list(MessageLogger.REGEX_TO_MATCH_FILES)) {
            for (String line : getCommonEvents(name)) {
                JsonNode n = parse(line);
                if (n != null && n.path("mshId").asText().equals(id)) {
                    return line;
                }
            }
        }
        return "";
    }

    public String getMessageBodyEvent(MessageDump.Type type, String id) {
        // Goes through read, so the same name check and the same empty result on error apply to
        // dump files.
        return read(MessageDump.fileName(type, id));
    }

    private List<String> list(String regex) {
        // File.list returns null when the folder is missing or cannot be listed; that case becomes
        // an empty list below.
        String[] names = new File(logsDirPath).list(new FilenameFilterRegex(regex));
        // Sorting gives clients a stable order.
        return names == null ? List.of() : Arrays.stream(names).sorted().toList();
    }

    private String read(String filename) {
        // a name with a folder part could leave the logs folder
        if (filename == null || !new File(filename).getName().equals(filename)) {
            // Example: "../x.log" has the name "x.log", which differs from the input, so it is
            // refused; null is refused as well.
            return "";
        }
        try {
            // The name is resolved against the logs folder, not against the working directory.
            return reader.read(new File(logsDirPath, filename));
        } catch (IOException ex) {
            // The error is logged and swallowed, so a caller cannot tell an unreadable file from
            // an empty one.
            log.warn("Cannot read log file '{}': {}", filename, ex.getMessage());
            return "";
        }
    }

    private JsonNode parse(String line) {
        try {
            // Blank lines, such as a trailing empty line, return null just as bad JSON does, so
            // callers skip both.
            return line.isBlank() ? null : mapper.readTree(line);
        } catch (IOException ex) {
            log.warn("Skipping a message log line that is not JSON: {}", ex.getMessage());
            return null;
        }
    }

    /**
     * asText("") turns an absent or JSON null field into an empty column rather than the text
     * "null".
     */
    private static String text(JsonNode n, String field) {
        return n.path(field).asText("");
    }
}
