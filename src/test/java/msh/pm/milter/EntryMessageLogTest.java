/*
 * Runs the milter end to end. The test saves diagnostic settings into a temp install folder,
 * starts Entry.main on a free port in a daemon thread, and sends three messages plus one aborted
 * envelope through MilterTestClient. It then reads the day's message log, one JSON record per
 * line, along with the dump file it names. It checks that each record keeps its own envelope, that
 * the first record holds the dump path and the license reason, that startup created the stats and
 * threshold files, and that the SMTP host and port from the command line win over the settings
 * file.
 */
package msh.pm.milter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.IO;
import msh.app.lib.ServerConfig;
import msh.app.lib.settings.IPostfixMilterSettingsProvider;
import msh.app.lib.settings.PostfixMilterSettings;
import msh.app.lib.settings.SettingsManager;
import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.pm.milter.context.Context;
import msh.pm.milter.context.EnvContext;

import org.junit.jupiter.api.Test;

class EntryMessageLogTest {

    @Test
    void messageIsLoggedWithLicenceTraceAndDumped() throws Exception {
        Path dir = Files.createTempDirectory("msh");
        // Entry.main gets no folder argument; the install folder reaches it only through this
        // property.
        System.setProperty("installdir", dir.toString());
        EnvContext env = new EnvContext(dir.toString());
        env.put(IO.FILENAME_SETTINGS, "settings.xml");
        IContext ctx = new ContextAdapter();
        ctx.put(IEnvContext.class, env);
        PostfixMilterSettings settings = new PostfixMilterSettings();
        DiagnosticLogsConfig diag = settings.getDiagnosticLogsConfig();
        diag.setDiagnosticsEnabled(true);
        diag.setFilterBySenderEmail(true);
        diag.setFilterSenderEmail("a@example.com");
        diag.setDumpMessagesEnabled(true);
        new SettingsManager(ctx).save(settings);

        int port;
        // Binding port 0 finds a free port; the socket is closed so the milter can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Thread t = new Thread(() -> Entry.main(new String[]{"-milter-port", "" + port, "-settings-port-in", "1",
                "-mail-smtp-host", "smtp.example.com", "-mail-smtp-port", "2525"}));
        // A daemon thread does not keep the JVM alive after the test.
        t.setDaemon(true);
        t.start();

        try (MilterTestClient client = new MilterTestClient(port)) {
            client.negotiate();
            client.connectHelo("mx.example.com");
            client.message("Q1", "<a@example.com>", List.of("<b@example.com>"), Map.of("Subject", "MSH", "Message-ID", "<q1@example.com>"),
                    "hello\r\n".getBytes());
            // an envelope the MTA drops (RSET) must not reach the next message
            client.call('M', MilterTestClient.z("<x@example.com>"));
            client.call('R', MilterTestClient.z("<y@example.com>"));
            client.send('A', new byte[0]);
            // a bounce (null sender), then a normal message: each is logged with its own data
            client.message("Q2", "<>", List.of("<d@example.com>"), Map.of("Subject", "bounce"), new byte[0]);
            client.message("Q3", "<c@example.com>", List.of("<e@example.com>"), Map.of("Subject", "next"), new byte[0]);
        }

        // The log is per day, named messages- plus today's date in yyyyMMdd form.
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        List<String> lines = Files.readAllLines(dir.resolve("var/log/messages-" + day + ".log"));
        // One line per completed message; the aborted envelope writes none.
        assertEquals(3, lines.size());
        List<String> envelopes = new ArrayList<>();
        for (String line : lines.subList(1, 3)) {
            JsonNode next = new ObjectMapper().readTree(line);
            envelopes.add(next.get("queueId").asText() + " " + next.get("sender").asText() + " " + next.get("recipients"));
        }
        // Q2's null sender is logged as empty text, hence the two spaces, and neither later record
        // shows x@ or y@ from the dropped envelope.
        assertEquals(List.of("Q2  [\"d@example.com\"]", "Q3 c@example.com [\"e@example.com\"]"), envelopes);
        JsonNode rec = new ObjectMapper().readTree(lines.get(0));
        assertEquals("Q1", rec.get("queueId").asText());
        assertEquals("a@example.com", rec.get("sender").asText());
        assertEquals("[\"b@example.com\"]", rec.get("recipients").toString());
        assertEquals("CONTINUE", rec.get("status").asText());

        JsonNode trace = rec.get("trace");
        // No key file exists in the folder, so the second trace entry gives the license reason.
        assertEquals("License is invalid. License key not found", trace.get(1).asText());
        // The first trace entry is the dump path behind a prefix; the file holds both the body and
        // the headers.
        String dump = trace.get(0).asText().replace("Message content: ", "");
        assertTrue(Files.readString(Path.of(dump)).contains("hello"), dump);
        assertTrue(Files.readString(Path.of(dump)).contains("Message-ID: <q1@example.com>"), dump);

        assertTrue(Files.exists(dir.resolve("var/log/milter.stats")));
        assertTrue(Files.exists(dir.resolve("var/misc/threshold.xml")));
        // Context.getInstance is the milter's own context, reachable from the test because both
        // run in one JVM.
        IPostfixMilterSettingsProvider provider = Context.getInstance().get(IPostfixMilterSettingsProvider.class);
        ServerConfig server = provider.get().getServerConfig();
        // The host and port come from the command-line arguments, not from the saved settings.
        assertEquals("smtp.example.com:2525", server.getSmtpHost() + ":" + server.getSmtpPort());
    }
}
