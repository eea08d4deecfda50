/*
 * Builds a JSON record from a MessageLogDto, adds the handler status and the trace lines, and
 * appends it as one line to the day file under dirPath. The folder and the file are created on
 * first use. Because the method is synchronized, two handlers sharing one instance do not
 * interleave their lines.
 */
package msh.app.lib.log;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;

import lombok.RequiredArgsConstructor;

import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/** Appends one JSON line per message to messages-YYYYMMDD.log of the day. */
@RequiredArgsConstructor
public class MessageTextLogCreator {
    private final String dirPath;

    // handler threads share one file per day
    public synchronized void append(IContext context, MilterHandlerStatus status, MessageLogDto dto,
                                    IMessageProcessingTrace trace) throws IOException {
        // The mapper and the env clock are looked up in the context on each call.
        ObjectMapper mapper = context.get(ObjectMapper.class);
        IEnvContext env = context.get(IEnvContext.class);

        ObjectNode record = mapper.valueToTree(dto);
        // Stores the name of the status type's enum constant.
        record.put("status", status.getType().name());
        // The trace lines become a JSON array under "trace".
        record.set("trace", mapper.valueToTree(trace.getLines()));

        // createDirectories does nothing if the folder already exists, and it returns the folder's
        // path.
        Path dir = Files.createDirectories(Path.of(dirPath));
        // BASIC_ISO_DATE gives eight digits (year, month, day), which matches
        // MessageLogger.REGEX_TO_MATCH_FILES. The day comes from the env clock, not from the
        // record's time field.
        String day = env.getCurrentLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        // The readers split the file into lines and parse each one, so each record has to stay on
        // a single line.
        Files.writeString(dir.resolve("messages-" + day + ".log"),
                mapper.writeValueAsString(record) + "\n", UTF_8, CREATE, APPEND);
    }
}
