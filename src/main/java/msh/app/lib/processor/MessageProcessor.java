/*
 * Turns one message into the milter's answer: CONTINUE or TEMPFAIL, paired with a deinit flag that
 * every return in proceed sets to true. When diagnostic logs are configured, proceed first hands
 * the message to persistMessageContent for a dump of the message as received. It then asks the
 * licence, and after that the ThresholdProtector, writing a trace line for each refusal. The
 * threshold is reached only with a valid licence, so messages that pass under an invalid licence
 * are never counted.
 */
package msh.app.lib.processor;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.MessageDump;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.action.SystemAttachmentLoaderService;
import msh.app.lib.action.SystemAttachmentSaverService;
import msh.app.lib.action.SystemProcessRunnerService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.lib.log.MessageLogDto;
import msh.app.lib.log.iface.IMessageLogger;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.lib.base.iface.IEnvContext;

/** Decides the status of one message: licence check first, then the sender threshold. */
@RequiredArgsConstructor
public abstract class MessageProcessor {
    private final IEnvContext envContext;
    private final ILicense license;
    private final IPostfixMilterSettings settings;
    private final IMessageLogger messageLogger;
    private final ThresholdProtector thresholdProtector;
    private final BufferedReadFileToString bufferedReadFileToString;
    private final DirectoryServiceCacheQueryService directoryServiceCacheQueryService;
    private final SendMessageService sendMessageService;
    private final SystemProcessRunnerService processRunnerService;
    private final SystemAttachmentSaverService attachmentSaverService;
    private final SystemAttachmentLoaderService attachmentLoaderService;
    /**
     * Builds a message's log record.
     */
    private final Function<Message, MessageLogDto> messageLogDtoFactory;
    /**
     * Receives each dump request; the consumer decides what gets written and where.
     */
    private final Consumer<PersistMessageContentRequest> persistMessageContent;

    /**
     * The status to return to the milter, plus the deinit flag.
     */
    public record MilterHandlerStatusResponse(MilterHandlerStatus milterHandlerStatus, boolean deinit) {
    }

    /**
     * Everything a dump needs. At the call in proceed, the sender and the subject are read from
     * the message on entry.
     */
    public record PersistMessageContentRequest(DiagnosticLogsConfig diagnosticLogsConfig, MessageDump.Type type,
                                               MailAddress originalFrom, String originalSubject, Message message) {
    }

    public MilterHandlerStatusResponse proceed(Message message) throws IOException {
        IMessageProcessingTrace trace = message.getProcessingTrace();
        MailAddress sender = message.getSender();

        // Dumping runs before the licence check, so it happens even for messages that then pass
        // unchecked.
        if (settings != null && settings.getDiagnosticLogsConfig() != null) {
            persistMessageContent.accept(new PersistMessageContentRequest(settings.getDiagnosticLogsConfig(),
                    MessageDump.Type.ORIGINAL, sender, message.getSubject(), message));
        }

        // A missing licence, or a licence with no validity, is treated the same as an invalid one.
        ILicenseValid valid = license == null ? null : license.getLicenseValid();
        if (valid == null || !valid.getValue()) {
            // Example: with no validity object the trace reads "License is invalid. License not
            // available."
            trace.info("License is invalid. %s", valid == null ? "License not available." : valid.getReason());
            // An invalid licence lets mail through with CONTINUE rather than holding it back.
            return new MilterHandlerStatusResponse(MilterHandlerStatus.CONTINUE, true);
        }

        // a bounce's null sender ("") is no sender to limit
        if (thresholdProtector != null && sender != null && !sender.getAddress().isEmpty()
                && thresholdProtector.countAndExceeds(sender.getAddress())) {
            trace.info("Sender %s is over the threshold.", sender.getAddress());
            // By this point the message has already been counted and the counters saved.
            return new MilterHandlerStatusResponse(MilterHandlerStatus.TEMPFAIL, true);
        }
        // Reached when there is no protector, no sender address, protection is off, or the count
        // is within the limit.
        return new MilterHandlerStatusResponse(MilterHandlerStatus.CONTINUE, true);
    }
}
