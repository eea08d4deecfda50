/*
 * Checks that persistMessageContentIfNeeded dumps the original message only when all five
 * conditions hold. Those conditions are: diagnostics on, sender filtering on, the sender matching
 * the filter address, dumps on, and a subject of MSH in any letter case. Each table row switches
 * off one condition; the last row turns all of them on with a lower-case subject. A dump shows up
 * both as a file under var/log and as one processing trace line.
 */
package msh.app.milter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.MessageDump;
import msh.app.lib.ParticipantCollection;
import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.pm.milter.context.EnvContext;

import org.junit.jupiter.api.Test;

class PersistMessageContentTest {

    @Test
    void dumpOnlyWhenEveryConditionHolds() throws Exception {
        String dir = Files.createTempDirectory("msh").toString();
        IContext ctx = new ContextAdapter();
        ctx.put(IEnvContext.class, new EnvContext(dir));
        MilterHandlerBase handler = new MilterHandlerBase(ctx);
        // The angle brackets are parsed away, so the sender compares equal to the bare filter
        // address.
        MailAddress from = MailAddress.from("<a@example.com>");

        // diagnostics, sender filter, filter address, dumps, subject -> dumped?
        Object[][] cases = {
            {false, true, "a@example.com", true, "MSH", false},
            {true, false, "a@example.com", true, "MSH", false},
            {true, true, "x@example.com", true, "MSH", false},
            {true, true, "a@example.com", false, "MSH", false},
            {true, true, "a@example.com", true, "Hello", false},
            {true, true, "a@example.com", true, "msh", true},
        };
        for (Object[] c : cases) {
            DiagnosticLogsConfig config = new DiagnosticLogsConfig();
            config.setDiagnosticsEnabled((Boolean) c[0]);
            config.setFilterBySenderEmail((Boolean) c[1]);
            config.setFilterSenderEmail((String) c[2]);
            config.setDumpMessagesEnabled((Boolean) c[3]);
            MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
            mime.setText("body");
            // A new Message per row, so the trace size check starts from zero each time.
            Message message = new Message("Q", mime, new ParticipantCollection(), null);

            handler.persistMessageContentIfNeeded(config, MessageDump.Type.ORIGINAL, from, (String) c[4], message);

            File dump = new File(dir, "var/log/" + MessageDump.fileName(MessageDump.Type.ORIGINAL, message.getMshId()));
            boolean dumped = (Boolean) c[5];
            // The failure message names the subject and filter address, identifying the row.
            assertEquals(dumped, dump.exists(), c[4] + " " + c[2]);
            // A dump adds exactly one trace line; no dump adds none.
            assertEquals(dumped ? 1 : 0, message.getProcessingTrace().getLines().size());
        }
    }
}
