/*
 * Checks that LogsReader lists, reads and parses only the files of the folder it is given. The
 * test fills a temp log folder with general, settings and message logs and a stats file, places a
 * file one level above the folder, and then compares each reader call with the expected names,
 * lines or text.
 */
package msh.pm.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import msh.app.lib.MessageDump;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.lib.base.ContextAdapter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogsReaderTest
{
    @TempDir
    Path dir;

    @Test
    void readsTheLogsOfItsFolder() throws Exception
    {
        Path logs = Files.createDirectory(dir.resolve("log"));
        Files.writeString(dir.resolve("secret.txt"), "no");
        // Left empty on purpose: an empty log is still listed.
        Files.writeString(logs.resolve("milter-24002.log"), "");
        Files.writeString(logs.resolve("milter-24001.log"), "m1\nm2\n");
        Files.writeString(logs.resolve("settings-24001.log"), "s1\n");
        // Not a .log file, so it shows up in neither list.
        Files.writeString(logs.resolve("milter.stats"), "x");
        String a = "{\"mshId\":\"A1\",\"queueId\":\"Q1\",\"time\":\"2024-01-01T10:00:00Z\",\"sender\":\"a@x.org\","
                + "\"recipients\":[\"b@x.org\",\"c@x.org\"],\"subject\":\"Hi\",\"status\":\"CONTINUE\",\"trace\":[\"t\"]}";
        String b = "{\"mshId\":\"B2\",\"queueId\":\"Q2\",\"time\":\"2024-01-01T11:00:00Z\",\"sender\":\"d@x.org\","
                + "\"recipients\":[\"e@x.org\"],\"subject\":null,\"status\":\"TEMPFAIL\",\"trace\":[]}";
        // The invalid middle line must be dropped from the parsed events.
        Files.writeString(logs.resolve("messages-20240101.log"), a + "\nnot json\n" + b + "\n");
        Files.writeString(logs.resolve(MessageDump.fileName(MessageDump.Type.ORIGINAL, "A1")), "Subject: Hi\r\n\r\nbody");

        var context = new ContextAdapter();
        context.put(BufferedReadFileToString.class, new BufferedReadFileToString());
        context.put(ObjectMapper.class, new ObjectMapper());
        var reader = new LogsReader(context, logs.toString());

        // The names come back sorted: 24001 comes first although it was written second.
        assertEquals(List.of("milter-24001.log", "milter-24002.log"), reader.getGeneralEventsList());
        assertEquals(List.of("settings-24001.log"), reader.getSettingsEventsList());
        assertEquals(List.of("m1", "m2"), reader.getCommonEvents("milter-24001.log"));
        // Each JSON line becomes tab-separated time, mshId, queueId, sender, comma-joined
        // recipients, subject and status; trace is left out and a null subject gives an empty
        // field.
        assertEquals(List.of("2024-01-01T10:00:00Z\tA1\tQ1\ta@x.org\tb@x.org,c@x.org\tHi\tCONTINUE",
                "2024-01-01T11:00:00Z\tB2\tQ2\td@x.org\te@x.org\t\tTEMPFAIL"),
                reader.getMessageEvents("messages-20240101.log"));
        // Looked up by mshId, the event comes back as its raw JSON line.
        assertEquals(b, reader.getMessageEvent("B2"));
        assertEquals("Subject: Hi\r\n\r\nbody", reader.getMessageBodyEvent(MessageDump.Type.ORIGINAL, "A1"));
        // A name that leaves the log folder gives an empty list, not the file above it.
        assertEquals(List.of(), reader.getCommonEvents("../secret.txt"));
    }
}
