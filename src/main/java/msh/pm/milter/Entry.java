/*
 * Starts the milter process. It reads command-line options and the installdir system property,
 * fills the shared Context with settings, license, logging, threshold, user-attribute and
 * mail-sending services, and sets JavaMail defaults. It then blocks in the milter accept loop on
 * the main thread. Each failed startup check prints and logs a message and returns, and any
 * exception escaping setup lands in main's single catch. Settings and license are registered as
 * providers that query the data receiver again on each call.
 */
package msh.pm.milter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.priritor.jilter.JilterHandler;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Objects;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.IO;
import msh.app.lib.ServerConfig;
import msh.app.lib.directoryservice.DirectoryServiceCacheDataSourceFactory;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryServiceImpl;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseProvider;
import msh.app.lib.log.MessageLogger;
import msh.app.lib.log.MessageTextLogCreator;
import msh.app.lib.log.iface.IMessageLogger;
import msh.app.lib.protector.ThresholdOrphansRemover;
import msh.app.lib.protector.ThresholdProtector;
import msh.app.lib.protector.ThresholdXmlFileStorage;
import msh.app.lib.sendmessage.SendMessageService;
import msh.app.lib.sendmessage.SmtpSendMessageService;
import msh.app.lib.settings.IPostfixMilterSettings;
import msh.app.lib.settings.IPostfixMilterSettingsProvider;
import msh.app.lib.settings.IServerSettings;
import msh.app.lib.userattributes.repository.SqliteDomainAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteGroupAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteUserAttributesRepository;
import msh.app.milter.MilterHandlerFactory;
import msh.app.milter.MilterStats;
import msh.app.milter.iface.IMilterStats;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.Throttler;
import msh.lib.base.cmdline.CommandLineArgs;
import msh.lib.base.cmdline.CommandLineParser;
import msh.lib.base.fs.DeleteFilesRotator;
import msh.lib.base.fs.DiagnosticLogsSupplier;
import msh.lib.base.fs.FilenameFilterRegex;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.pm.milter.context.Context;
import msh.pm.milter.context.EnvContext;
import msh.pm.milter.datareceiver.LocalDataReceiver;
import msh.pm.milter.iface.IDataReceiver;

import org.apache.commons.lang3.StringUtils;
import org.flywaydb.core.Flyway;

@Slf4j
public class Entry {
    /**
     * Option names for the parser; the settings and milter port names are written inline below.
     */
    private static final String ARG_POOL_SIZE = "pool-size";
    private static final String ARG_QUEUE_SIZE = "queue-size";
    private static final String ARG_STATS_UPDATE = "stats-update-time";
    private static final String ARG_MAIL_SMTP_HOST = "mail-smtp-host";
    private static final String ARG_MAIL_SMTP_PORT = "mail-smtp-port";
    private static final String ARG_MAIL_SMTP_CONNECTION_TIMEOUT = "mail-smtp-connection-timeout";
    private static final String ARG_MAIL_SMTP_TIMEOUT = "mail-smtp-timeout";

    public static void main(String[] args) {
        final IContext context = Context.getInstance();
        
        try {
            // The parser is given the full list of recognized option names.
            final CommandLineParser cmdLineParser = new CommandLineParser(args, new String[]{
                    "settings-port-in",
                    "milter-port",
                    ARG_POOL_SIZE,
                    ARG_QUEUE_SIZE,
                    ARG_STATS_UPDATE,
                    ARG_MAIL_SMTP_HOST,
                    ARG_MAIL_SMTP_PORT,
                    ARG_MAIL_SMTP_CONNECTION_TIMEOUT,
                    ARG_MAIL_SMTP_TIMEOUT });

            final CommandLineArgs cmdLineArgs = cmdLineParser.proceed();
            // Paths below are built from this directory, passed as -Dinstalldir; a blank value
            // stops startup before any setup.
            final String installDirPath = System.getProperty("installdir");

            if (StringUtils.isBlank(installDirPath)) {
                System.out.println("-Dinstalldir property missing.");
                log.info("-Dinstalldir property missing.");
                return;
            }

            final EnvContext envContext = new EnvContext(installDirPath);
            log.info("-------------------------------------------------------");
            log.info(String.format("   %s (milter)", envContext.getAppName()));
            log.info(String.format("   Version %s", envContext.getAppVersion().toString(3)));
            log.info("-------------------------------------------------------");

            // Bare file names and directory paths, later looked up through IO keys. The threshold
            // file, for example, is read from the misc directory set here.
            envContext.put(IO.FILENAME_LICENSE, "license.key");
            envContext.put(IO.FILENAME_SETTINGS, "settings.xml");
            envContext.put(IO.FILENAME_THRESHOLD, "threshold.xml");
            envContext.put(IO.DIRPATH_TEMPLATES, FsUtils.combinePath(installDirPath, "etc", "templates"));
            envContext.put(IO.DIRPATH_ATTACHMENTS, FsUtils.combinePath(installDirPath, "etc", "attachments"));
            envContext.put(IO.DIRPATH_MISC, FsUtils.combinePath(installDirPath, "var", "misc"));
            context.put(IEnvContext.class, envContext);
            context.put(BufferedReadFileToString.class, new BufferedReadFileToString());

            // Unknown JSON properties are ignored rather than failing, and the two modules add
            // support for Optional and java.time types.
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.registerModule(new Jdk8Module());
            objectMapper.registerModule(new JavaTimeModule());
            context.put(ObjectMapper.class, objectMapper);

            // The settings fetched here are only used for the startup checks; later consumers go
            // through the provider registered below.
            final IDataReceiver dataReceiver = new LocalDataReceiver(context);
            final IServerSettings settings = dataReceiver.getSettings();

            // Null settings or a null server config stop startup with the same message.
            if (settings == null) {
                System.out.println("Cannot read settings!");
                log.error("Cannot read settings!");
                return;
            }

            // Each call of this lambda fetches settings again and reapplies the SMTP endpoint, so
            // the system properties set further down are already in effect when milter handlers
            // ask.
            context.put(IPostfixMilterSettingsProvider.class,
                    (IPostfixMilterSettingsProvider) () -> getSettings(dataReceiver));
            context.put(ILicenseProvider.class, (ILicenseProvider) () -> getLicense(dataReceiver));

            final ServerConfig serverConfig = settings.getServerConfig();

            if (serverConfig == null) {
                System.out.println("Cannot read settings!");
                log.error("Cannot read settings!");
                return;
            }

            final MessageLogger messageLogger = getMessageLogger(envContext);
            context.put(IMessageLogger.class, messageLogger);

            // Thresholds are loaded, orphaned entries pruned and the result saved back before the
            // protector that uses this storage is registered.
            final ThresholdXmlFileStorage thresholdStorage = new ThresholdXmlFileStorage(
                Paths.get(envContext.get(IO.DIRPATH_MISC), envContext.get(IO.FILENAME_THRESHOLD)).toFile());

            final ThresholdOrphansRemover thresholdOrphansRemover = new ThresholdOrphansRemover(context);
            thresholdStorage.save(thresholdOrphansRemover.removeOrphans(thresholdStorage.load()));

            context.put(ThresholdProtector.class, new ThresholdProtector(context, thresholdStorage));

            // Creates and migrates the user-attribute database and registers its query service.
            prepareUserAttributesServices(context, envContext.getUsersPropertiesDirPath());
            
            prepareSendMessageService(context);

            // Default of 60 seconds between stats file writes. A non-numeric value throws here and
            // ends startup through the outer catch.
            int statsUpdateSec = 60;

            if (cmdLineArgs.containsKey(ARG_STATS_UPDATE)) {
                statsUpdateSec = Integer.parseInt(cmdLineArgs.get(ARG_STATS_UPDATE));
                log.info(String.format(
                    "-%s: %d sec", ARG_STATS_UPDATE, statsUpdateSec));
            }

            context.put(IMilterStats.class, new MilterStats(
                    envContext.getAppDiagnosticLogsDirPath(), statsUpdateSec));

            // Both ports are required; this check follows the service setup above.
            if (!cmdLineArgs.containsKey("settings-port-in")) {
                System.out.println("-settings-port argument missing.");
                log.info("-settings-port argument missing.");
                return;
            }

            if (!cmdLineArgs.containsKey("milter-port")) {
                System.out.println("-milter-port argument missing.");
                log.info("-milter-port argument missing.");
                return;
            }

            // Default of 10 threads. A non-numeric value is logged and the default kept.
            int poolSize = 10;

            if (cmdLineArgs.containsKey(ARG_POOL_SIZE)) {
                try {
                    poolSize = Integer.parseInt(cmdLineArgs.get(ARG_POOL_SIZE));
                    log.info(String.format(
                        "-%s: %d", ARG_POOL_SIZE, poolSize));
                } catch (NumberFormatException ex) {
                    log.error(ex.getMessage());
                }
            }

            // Default queue of 20. With pool size 10 this allows 5 core threads, then 20 waiting
            // connections, then growth to 10 threads before further connections are closed by the
            // rejection handler.
            int queueSize = 20;

            if (cmdLineArgs.containsKey(ARG_QUEUE_SIZE)) {
                try {
                    queueSize = Integer.parseInt(cmdLineArgs.get(ARG_QUEUE_SIZE));
                    log.info(String.format(
                        "-%s: %d", ARG_QUEUE_SIZE, queueSize));
                } catch (NumberFormatException ex) {
                    log.error(ex.getMessage());
                }
            }

            // Registers JavaMail content handlers for common MIME types on the default activation
            // command map, so message parts of these types can be turned into Java objects.
            final MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
            mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
            mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
            mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
            mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
            mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
            CommandMap.setDefaultCommandMap(mc);

            // JavaMail parsing switches: tolerate a missing closing multipart boundary, allow
            // multiparts with no parts, and keep using the boundary parameter from Content-Type.
            System.setProperty("mail.mime.multipart.ignoremissingendboundary", "true");
            System.setProperty("mail.mime.multipart.ignoreexistingboundaryparameter", "false");
            System.setProperty("mail.mime.multipart.allowempty", "true");

            // Options given here set the JavaMail SMTP properties; absent or blank ones leave any
            // existing value untouched.
            setMailSystemProperty(cmdLineArgs, ARG_MAIL_SMTP_HOST, "mail.smtp.host");
            setMailSystemProperty(cmdLineArgs, ARG_MAIL_SMTP_PORT, "mail.smtp.port");
            setMailSystemProperty(cmdLineArgs, ARG_MAIL_SMTP_CONNECTION_TIMEOUT, "mail.smtp.connectiontimeout");
            setMailSystemProperty(cmdLineArgs, ARG_MAIL_SMTP_TIMEOUT, "mail.smtp.timeout");

            context.put(CommandLineArgs.class, cmdLineArgs);

            // A missing value was ruled out above, but a non-numeric one throws and ends startup
            // in the catch below.
            final int milterPort = Integer.parseInt(cmdLineArgs.get("milter-port"));

            // Each accepted connection gets its own MilterHandler sharing this one context.
            final MilterHandlerFactory factory = new MilterHandlerFactory(context, milterPort, poolSize, queueSize) {
                @Override
                protected JilterHandler getHandler() {
                    return new MilterHandler(context);
                }
            };

            // Runs on the main thread and only returns if setup inside run fails.
            factory.run();
        } catch (Exception ex) {
            System.err.println("Error occurred! Check milter logs.");
            log.error(ex.getMessage());

            if (ex instanceof RemoteException) {
                log.info("--- Check if Settings Service is running ---");
            } else if (ex instanceof NotBoundException) {
                log.info("--- Probably settings daemon not started correctly or do not have enough time to initialize ---");
            }
        }
    }

    /**
     * Backs the settings provider; a remote failure is logged and yields null to the caller.
     */
    private static IPostfixMilterSettings getSettings(IDataReceiver dataReceiver) {
        try {

            final IPostfixMilterSettings settings = (IPostfixMilterSettings)dataReceiver.getSettings();
            applySmtpEndpoint(settings);

            return settings;
        } catch (RemoteException | NotBoundException ex) {
            log.error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Example: with -mail-smtp-port 2525 and no host option, the config ends up with host
     * localhost and port 2525. With no port property the configured port is left as is, and a
     * non-numeric one is logged and ignored.
     */
    private static void applySmtpEndpoint(IPostfixMilterSettings settings) {
        if (Objects.isNull(settings) || Objects.isNull(settings.getServerConfig())) {
            return;
        }

        final ServerConfig serverConfig = settings.getServerConfig();

        serverConfig.setSmtpHost(System.getProperty("mail.smtp.host", "localhost"));

        String port = System.getProperty("mail.smtp.port");

        if (StringUtils.isNotBlank(port)) {
            try {
                serverConfig.setSmtpPort(Integer.parseInt(port));
            } catch (NumberFormatException ex) {
                log.error(ex.getMessage());
            }
        }
    }

    /**
     * Sets the system property only when the option is present and not blank, then logs the
     * resulting value.
     */
    private static void setMailSystemProperty(CommandLineArgs args, String argumentName, String property) {
        if (!args.containsKey(argumentName) || StringUtils.isBlank(args.get(argumentName))) {
            return;
        }

        System.setProperty(property, args.get(argumentName));
        log.info("{}: {}", property, System.getProperty(property));
    }

    /**
     * Backs the license provider; a remote failure is logged and yields null.
     */
    private static ILicense getLicense(IDataReceiver dataReceiver) {
        try {
            return dataReceiver.getLicense();
        } catch (RemoteException | NotBoundException ex) {
            log.error(ex.getMessage(), ex);
            return null;
        }
    }

    private static void prepareSendMessageService(IContext context) {
        SmtpSendMessageService sendMessageService = new SmtpSendMessageService();
        context.put(SendMessageService.class, sendMessageService);
    }

    /**
     * Message logs go to the diagnostics directory. The rotator works on the files there matching
     * MessageLogger.REGEX_TO_MATCH_FILES. Both the rotator and the throttler read time from the
     * environment's clock, and the throttler is configured with 5 and MINUTE.
     */
    private static MessageLogger getMessageLogger(IEnvContext env) {
        MessageTextLogCreator textLogCreator = new MessageTextLogCreator(env.getAppDiagnosticLogsDirPath());
        DiagnosticLogsSupplier diagnosticLogsSupplier = new DiagnosticLogsSupplier(env.getAppDiagnosticLogsDirPath(), new FilenameFilterRegex(MessageLogger.REGEX_TO_MATCH_FILES));
        DeleteFilesRotator deleteFilesRotator = new DeleteFilesRotator(diagnosticLogsSupplier, env::getCurrentTimeInSeconds);
        Throttler throttler = new Throttler(env::getCurrentTimeInSeconds, 5, IntervalUnitType.MINUTE);
        return new MessageLogger(textLogCreator, deleteFilesRotator, throttler);
    }

    private static void prepareUserAttributesServices(IContext context, Path usersDirPath) {
        DataSource ds = DirectoryServiceCacheDataSourceFactory.create(usersDirPath);
        // Migrations run before any repository is built, so the schema exists when they first use
        // the data source.
        Flyway.configure().dataSource(ds).load().migrate();
        
        // Registered before the repositories, which are given the context rather than the data
        // source.
        context.put(DataSource.class, ds);

        SqliteUserAttributesRepository userAttributesRepository = new SqliteUserAttributesRepository(context);
        SqliteGroupAttributesRepository groupAttributesRepository = new SqliteGroupAttributesRepository(context);
        SqliteDomainAttributesRepository domainAttributesRepository = new SqliteDomainAttributesRepository(context);

        DirectoryServiceCacheQueryServiceImpl directoryServiceCacheQueryService = new DirectoryServiceCacheQueryServiceImpl(userAttributesRepository, groupAttributesRepository, domainAttributesRepository);
        context.put(DirectoryServiceCacheQueryService.class, directoryServiceCacheQueryService);
    }
}
