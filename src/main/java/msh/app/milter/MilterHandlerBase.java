/*
 * Handles milter callbacks for one connection, collecting per-message data and running message
 * processing at end of message. The connect, helo, envelope, header and body callbacks add macros,
 * participants, headers and body bytes to a lazily created MilterDataCollector, and they answer
 * CONTINUE. eom builds a Message from the collector and passes it, together with services looked
 * up in the context, to a MessageProcessor. It then maps the processor's result to a JilterStatus.
 * Per-message state is reset by status(...) when deinit is requested and eom has armed canDeinit;
 * abort resets it directly.
 */
package msh.app.milter;

import com.priritor.jilter.JilterEOMActions;
import com.priritor.jilter.JilterHandlerAdapter;
import com.priritor.jilter.JilterStatus;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeUtility;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.MessageDump;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.MimeHeader;
import msh.app.lib.MtaMacro;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;
import msh.app.lib.action.SystemAttachmentLoaderService;
import msh.app.lib.action.SystemAttachmentSaverService;
import msh.app.lib.action.SystemProcessRunnerService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseProvider;
import msh.app.lib.log.MessageLogDto;
import msh.app.lib.log.iface.IMessageLogger;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.processor.MessageProcessor;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.IPostfixMilterSettingsProvider;
import msh.app.milter.actions.MilterMessageActionsImpl;
import msh.lib.base.SearchPatternType;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

@Slf4j
public class MilterHandlerBase extends JilterHandlerAdapter {

    protected final IContext context;
    /**
     * Set only by eom and cleared after a reset. Because of that, a deinit request from close
     * resets nothing unless an eom is still pending.
     */
    protected boolean canDeinit = false;
    /**
     * Built from the latest message in eom and read by status when flushing to the message logger.
     * A reset does not clear it.
     */
    protected MessageLogDto messageLogDto;
    private MilterDataCollector milterDataCollector;

    public MilterHandlerBase(IContext context) {
        super();

        // Every later service lookup goes through the context, so construction fails without one.
        if (context == null) {
            throw new UnsupportedOperationException("PROVIDE VALIDE ICONTEXT!");
        }

        this.context = context;
    }

    @Override
    public int getSupportedProcesses() {
        return 63;
    }

    @Override
    public int getRequiredModifications() {
        return 31;
    }

    @Override
    public JilterStatus helo(String helohost, Properties properties) {
        // Macros land in the current collector. After a reset the new collector lacks those sent
        // before it, such as the ones from connect and helo.
        addMacros(properties);

        return status(MilterHandlerStatus.CONTINUE);
    }

    /**
     * The MTA dropped the message (e.g. RSET): its data must not reach the next message.
     */
    @Override
    public JilterStatus abort() {
        // Replaces the collector without going through status, so it resets whatever canDeinit is;
        // canDeinit itself is left unchanged.
        initNewMilterDataCollector();
        return status(MilterHandlerStatus.CONTINUE);
    }

    /**
     * Called when a milter handler is closed. This will be called when one milter handler has finished. The milter handler should clean up any per message
     * information, and free any resources.
     */
    @Override
    public JilterStatus close() {
        // Resets only if an eom armed canDeinit and its own result did not reset already. No
        // message is passed, so nothing is logged.
        return status(MilterHandlerStatus.CONTINUE, true);
    }

    @Override
    public JilterStatus connect(String hostname, InetAddress hostaddr, Properties properties) {
        addMacros(properties);

        return status(MilterHandlerStatus.CONTINUE);
    }

    @Override
    public JilterStatus envfrom(String[] argv, Properties properties) {
        try {
            addMacros(properties);

            // A null argv gives an empty stream. Only arguments accepted by MailAddress.isValid
            // become FROM participants.
            Optional.ofNullable(argv).stream()
                .flatMap(Arrays::stream)
                .filter(MailAddress::isValid)
                .map(MailAddress::from)
                .forEach(mailAddress -> getMilterDataCollector()
                        .addParticipant(new Participant(ParticipantType.FROM, mailAddress)));

        } catch (Exception e) {
            // Failures are logged and the callback still answers CONTINUE.
            log.error(e.getMessage(), e);
        }

        return status(MilterHandlerStatus.CONTINUE);
    }

    @Override
    public JilterStatus envrcpt(String[] recipients, Properties properties) {
        try {
            addMacros(properties);

            // Same handling as envfrom, but each valid entry becomes a TO participant.
            Optional.ofNullable(recipients).stream()
                .flatMap(Arrays::stream)
                .filter(MailAddress::isValid)
                .map(MailAddress::from)
                .forEach(mailAddress -> getMilterDataCollector()
                        .addParticipant(new Participant(ParticipantType.TO, mailAddress)));

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return status(MilterHandlerStatus.CONTINUE);
    }

    @Override
    public JilterStatus header(String name, String rawValue) {
        try {
            // The value is unfolded and its encoded-words are decoded; for example,
            // "=?UTF-8?Q?Caf=C3=A9?=" becomes "Café". If a charset is unsupported, the unfolded
            // text is kept.
            final String value = Optional.ofNullable(rawValue)
                    .map(MimeUtility::unfold)
                    .map(v -> {
                        try {
                            return MimeUtility.decodeText(v);
                        } catch (UnsupportedEncodingException ignore) {
                            // ignore
                        }
                        return v;
                    })
                    .orElse(null);

            // Headers with a null name are skipped, while a null value is still stored.
            Optional.ofNullable(name)
                    .ifPresent(n -> getMilterDataCollector().addHeader(new MimeHeader(n, value)));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return status(MilterHandlerStatus.CONTINUE);
    }

    @Override
    public JilterStatus body(ByteBuffer bodyp) {
        try {
            // array() returns the whole backing array, regardless of position and limit. A null
            // buffer becomes null, which addBodyBytes ignores. A direct or read-only buffer
            // throws, and the catch logs it.
            getMilterDataCollector().addBodyBytes(
                    Optional.ofNullable(bodyp)
                    .map(ByteBuffer::array)
                    .orElse(null)
            );
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return status(MilterHandlerStatus.CONTINUE);
    }

    @Override
    public JilterStatus eom(final JilterEOMActions eomActions, final Properties properties) {
        MilterHandlerStatus handlerStatus = null;
        Message message = null;
        boolean deinit = true;

        try {
            // Set first, so an exception anywhere below still ends with CONTINUE and deinit true,
            // which resets the collector.
            handlerStatus = MilterHandlerStatus.CONTINUE;
            // Arms the reset in status for this message.
            canDeinit = true;

            addMacros(properties);

            message = getMilterDataCollector().toMessage(new MilterMessageActionsImpl(eomActions));
            // Kept in the field so status can hand it to the message logger after processing.
            messageLogDto = MessageLogDto.from(message);

            // Lookups may yield null. resolveLicense and resolveSettings return null when no
            // provider is registered, and the processor receives these values as they are.
            IEnvContext envContext = context.get(IEnvContext.class);
            ILicense license = resolveLicense();
            IPostfixMilterSettings postfixMilterSettings = resolveSettings();
            IMessageLogger messageLogger = context.get(IMessageLogger.class);
            ThresholdProtector thresholdProtector = context.get(ThresholdProtector.class);
            BufferedReadFileToString bufferedReadFileToString = context.get(BufferedReadFileToString.class);
            DirectoryServiceCacheQueryService directoryServiceCacheQueryService = context.get(DirectoryServiceCacheQueryService.class);

            // The trailing braces create an anonymous subclass with no overrides. The last
            // argument routes content persistence back to this handler.
            MessageProcessor messageProcessor = new MessageProcessor(
                    envContext,
                    license,
                    postfixMilterSettings,
                    messageLogger,
                    thresholdProtector,
                    bufferedReadFileToString,
                    directoryServiceCacheQueryService,
                    context.getAs(SendMessageService.class),
                    new SystemProcessRunnerService(),
                    new SystemAttachmentSaverService(),
                    new SystemAttachmentLoaderService(),
                    MessageLogDto::from,
                    this::persistMessageContent
            ) {
            };

            MessageProcessor.MilterHandlerStatusResponse statusResponse = messageProcessor.proceed(message);

            handlerStatus = statusResponse.milterHandlerStatus();
            // The processor decides whether this eom ends the message. When deinit is false, the
            // collector survives until a later deinit request such as close.
            deinit = statusResponse.deinit();
        } catch (Exception exc) {
            log.error(exc.getMessage(), exc);
        }

        // message stays null if building it failed; status then still resets the collector but
        // skips logging.
        return status(handlerStatus, deinit, message);
    }

    private IPostfixMilterSettings resolveSettings() {
        IPostfixMilterSettingsProvider provider = context.get(IPostfixMilterSettingsProvider.class);
        return Objects.nonNull(provider) ? provider.get() : null;
    }

    private ILicense resolveLicense() {
        ILicenseProvider provider = context.get(ILicenseProvider.class);
        return Objects.nonNull(provider) ? provider.get() : null;
    }

    private void persistMessageContent(MessageProcessor.PersistMessageContentRequest persistMessageContentRequest) {
        persistMessageContentIfNeeded(
                persistMessageContentRequest.diagnosticLogsConfig(),
                persistMessageContentRequest.type(),
                persistMessageContentRequest.originalFrom(),
                persistMessageContentRequest.originalSubject(),
                persistMessageContentRequest.message()
        );
    }

    protected JilterStatus status(MilterHandlerStatus status) {
        return status(status, false, null);
    }

    protected JilterStatus status(MilterHandlerStatus status, boolean deinit) {
        return status(status, deinit, null);
    }

    protected JilterStatus status(MilterHandlerStatus status, boolean deinit, Message message) {
        try {
            // Both conditions are needed: a caller's deinit request and an armed canDeinit.
            if (deinit && canDeinit) {
                if (Objects.nonNull(message)) {
                    message.setMilterHandlerStatus(status);

                    MailAddress sender = message.getSender();
                    String subject = message.getSubject();
                    // Newlines become spaces so the summary stays on a single log line.
                    subject = subject.replaceAll("\\n", " ");

                    final String recipients = message.getRecipients(List.of(ParticipantType.TO))
                        .stream()
                        .map(Participant::mailAddress)
                        .map(InternetAddress::getAddress)
                        .collect(Collectors.joining(","));

                    String queueID = message.getQueueId();

                    finalInfo(status.getType().toString(), sender.getAddress(), subject, recipients, queueID, message.getMshId());

                    IMessageLogger messageLogger = context.get(IMessageLogger.class);

                    // Flushing needs both a registered logger and the log record built in eom.
                    if (Objects.nonNull(messageLogger) && Objects.nonNull(messageLogDto)) {
                        MilterHandlerStatus milterHandlerStatus = message.getMilterHandlerStatus();
                        IMessageProcessingTrace processingTrace = message.getProcessingTrace();

                        messageLogger.flush(context, milterHandlerStatus, messageLogDto, processingTrace, message);
                    }
                }

                // A fresh collector makes the next message on the connection start empty, and
                // clearing canDeinit ignores further deinit requests until the next eom.
                initNewMilterDataCollector();

                canDeinit = false;
            }
        } catch (Exception ex) {
            // Errors are logged, and the mapped status is still returned to the MTA.
            log.error(ex.getMessage(), ex);
        }

        return toJilterStatus(status);
    }

    protected void finalInfo(String status, String sender, String subject, String recipients, String queueId, String messageId) {
        log.info(String.format("mid(%s) qid(%s) f(%s) t(%s) s(%s) st(%s)", messageId, queueId, sender, recipients, subject, status));
    }

    private JilterStatus toJilterStatus(MilterHandlerStatus status) {
        // Types without an explicit case fall through to SMFIS_CONTINUE.
        switch (status.getType()) {
            case ACCEPT:
                return JilterStatus.SMFIS_ACCEPT;
            case DISCARD:
                return JilterStatus.SMFIS_DISCARD;
            case REJECT:
                return JilterStatus.SMFIS_REJECT;
            case TEMPFAIL:
                return JilterStatus.SMFIS_TEMPFAIL;
            case CUSTOM:
                // Builds a reply from the status's reply code, extended code and a single message
                // line.
                return JilterStatus.makeCustomStatus(status.getRCode(), status.getXCode(), new String[] { status.getMessage() });
            default:
                return JilterStatus.SMFIS_CONTINUE;
        }
    }

    protected void addMacros(Properties properties) {
        if (Objects.isNull(properties)) {
            return;
        }

        // Every property becomes a macro; keys are cast to String before lookup.
        for (Object key : properties.keySet()) {
            final String strKey = (String) key;
            final String strValue = properties.getProperty(strKey);

            getMilterDataCollector().addMacro(new MtaMacro(strKey, strValue));
        }
    }

    protected void persistMessageContentIfNeeded(DiagnosticLogsConfig diagnosticLogsConfig,
                                                 MessageDump.Type type,
                                                 MailAddress from,
                                                 String subject,
                                                 Message message) {
        try {
            // Nothing is written unless the diagnostic filter below returns true.
            if (!isPersistMessageBodyEnabled(diagnosticLogsConfig, from, subject)) {
                return;
            }

            // The path returned by MessageDump is recorded in the message's processing trace.
            String path = new MessageDump(context).proceed(type, message);

            message.getProcessingTrace().info("Message content: %s", path);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    private boolean isPersistMessageBodyEnabled(DiagnosticLogsConfig diagnosticLogsConfig, MailAddress from, String subject) {
        // Returns true only when all of these hold: diagnostics are enabled, sender filtering is
        // on, the sender matches the configured address in EXACT mode, dumping is enabled and the
        // subject matches "MSH". With sender filtering off, the result is always false.
        if (!diagnosticLogsConfig.isDiagnosticsEnabled()) {
            return false;
        }

        if (diagnosticLogsConfig.isFilterBySenderEmail()) {
            if (!RegexHelper.match(SearchPatternType.EXACT, from.getAddress(), diagnosticLogsConfig.getFilterSenderEmail())) {
                return false;
            }

            if (diagnosticLogsConfig.isDumpMessagesEnabled()) {
                return RegexHelper.match(SearchPatternType.EXACT, subject, "MSH", true);
            }
        }

        return false;
    }


    protected void initNewMilterDataCollector() {
        milterDataCollector = new MilterDataCollector();
    }

    protected MilterDataCollector getMilterDataCollector() {
        // Created on first use, so callbacks work before any reset has run.
        return Optional.ofNullable(milterDataCollector)
                .orElseGet(() -> {
                    initNewMilterDataCollector();
                    return milterDataCollector;
                });
    }

}
