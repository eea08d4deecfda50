/*
 * Records the outcome for one message by appending its record through MessageTextLogCreator, and
 * then runs the DeleteFilesRotator only when the Throttler's tryAcquire allows it. Rotation is
 * therefore not tied to every message.
 */
package msh.app.lib.log;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import msh.app.lib.Message;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.log.iface.IMessageLogger;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.lib.base.Throttler;
import msh.lib.base.fs.DeleteFilesRotator;
import msh.lib.base.iface.IContext;

@RequiredArgsConstructor
public class MessageLogger implements IMessageLogger {
    /**
     * Matches the day files that MessageTextLogCreator writes: "messages-", eight digits, then
     * ".log". AbstractLogsReader uses it to find them.
     */
    public static final String REGEX_TO_MATCH_FILES = "messages-\\d{8}\\.log";

    private final MessageTextLogCreator textLogCreator;
    private final DeleteFilesRotator rotator;
    private final Throttler throttler;

    @Override
    public void flush(IContext context, MilterHandlerStatus status, MessageLogDto messageLogDto,
                      IMessageProcessingTrace trace, Message message) throws IOException {
        // The append comes first; if it throws an IOException, rotation is skipped for this call.
        textLogCreator.append(context, status, messageLogDto, trace);

        if (throttler.tryAcquire()) {
            rotator.rotate();
        }
    }
}
