package msh.pm.settings;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.nio.file.Path;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Optional;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.IO;
import msh.app.lib.directoryservice.DirectoryServiceCacheDataSourceFactory;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryServiceImpl;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheSyncService;
import msh.app.lib.helpers.BufferedReadFileToString;
import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.app.lib.settings.IServerSettingsRemote;
import msh.app.lib.settings.SettingsManager;
import msh.app.lib.userattributes.repository.SqliteDomainAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteGroupAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteUserAttributesRepository;
import msh.app.license.lib.LicenseManager;
import msh.app.license.lib.id.LicenseIdGenerator;
import msh.app.license.lib.service.LicenseIdService;
import msh.lib.base.cmdline.CommandLineParser;
import msh.lib.base.helpers.DateHelper;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IVersionInfo;
import msh.lib.base.io.SettingsSocketFactory;
import msh.pm.settings.context.Context;
import msh.pm.settings.context.EnvContext;

import org.apache.commons.lang3.StringUtils;
import org.flywaydb.core.Flyway;

@Slf4j
public class Entry
{
	/**
	 * Assigned once in main, just before export; it holds the object that is bound in the
	 * registry.
	 */
	public static IServerSettingsRemote serverSettingsRemote;

	// ==========================================================================

	public static void main(String[] args)
	{
		IContext context = Context.getInstance();

		try
		{
			String JAR_FILE_NAME = "msh-pm-settings.jar";
			String RMI_FILE_NAME = "rmi.policy";

			// Only these three names are recognised; the returned map is queried with containsKey
			// and get under the same names further down.
			var cmdLineParser = new CommandLineParser(args, new String[] { "settings-port-in", "settings-port-out", "hostname" });
			var cmdLineArgs = cmdLineParser.proceed();

			var installDirPath = System.getProperty("installdir");

			// Without an install directory none of the paths below can be built, so startup ends
			// here with a console and log message instead of an exception.
			if (StringUtils.isBlank(installDirPath))
			{
				System.out.println("-Dinstalldir property missing.");
				log.info("-Dinstalldir property missing.");
				return;
			}

			var envContext = new EnvContext(installDirPath);
			log.info("-------------------------------------------------------");
			log.info(String.format("   %s (settings)", envContext.getAppName()));
			log.info(String.format("   Version %s", envContext.getAppVersion().toString(3)));
			log.info("-------------------------------------------------------");

			envContext.put(IO.DIRPATH_BIN, FsUtils.combinePath(installDirPath, "bin"));

			envContext.put(IO.FILENAME_LICENSE, "license.key");
			envContext.put(IO.FILENAME_SETTINGS, "settings.xml");

			envContext.put(IO.DIRPATH_TEMPLATES, FsUtils.combinePath(installDirPath, "etc", "templates"));
			envContext.put(IO.DIRPATH_ATTACHMENTS, FsUtils.combinePath(installDirPath, "etc", "attachments"));

			context.put(IEnvContext.class, envContext);
			context.put(BufferedReadFileToString.class, new BufferedReadFileToString());

			var objectMapper = new ObjectMapper();
			// Unknown JSON fields are ignored instead of failing deserialization, and the two
			// modules add support for Optional and java.time types.
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			objectMapper.registerModule(new Jdk8Module())
                .registerModule(new JavaTimeModule());
			context.put(ObjectMapper.class, objectMapper);

			// prepare services related to directory service cache
			prepareUsersAttributesServices(context, envContext.getUsersPropertiesDirPath());

			// --------------------------------------------------------------------------
			// settings manager
			// --------------------------------------------------------------------------

			var settingsManager = new SettingsManager(context);

			// --------------------------------------------------------------------------
			// command line arguments checks
			// --------------------------------------------------------------------------

			if (!cmdLineArgs.containsKey("settings-port-in"))
			{
				// These port checks run only after the database migration and SettingsManager
				// creation, so those steps have already happened when a missing port ends startup
				// here.
				System.out.println("-settings-port argument missing.");
				log.info("-settings-port argument missing.");
				return;
			}
			if (!cmdLineArgs.containsKey("settings-port-out"))
			{
				System.out.println("-settings-port-out argument missing.");
				log.info("-settings-port-out argument missing.");
				return;
			}

			if (cmdLineArgs.containsKey("hostname"))
			{
				var hostname = cmdLineArgs.get("hostname");
				if (!StringHelper.isNullOrEmpty(hostname))
				{
					log.info(String.format("Specifying HOSTNAME: %s", hostname));
					// RMI writes this host name into exported stubs, so clients connect to it
					// instead of the locally resolved address; it has to be set before the export
					// below.
					System.setProperty("java.rmi.server.hostname", hostname);
				}
			}

			// --------------------------------------------------------------------------
			// create registry with socket port
			// --------------------------------------------------------------------------

			int settingsPortIn = Integer.parseInt(cmdLineArgs.get("settings-port-in"));
			log.info(String.format("Creating remote registry on '%d' port...", settingsPortIn));

			// A non-numeric port makes parseInt throw, and a port already in use makes
			// createRegistry throw; either one ends startup through the catch at the bottom.
			LocateRegistry.createRegistry(settingsPortIn);

			// --------------------------------------------------------------------------
			// security 
			// --------------------------------------------------------------------------

			String jarDirPath = FsUtils.combinePath(installDirPath, "bin", "jar");

			String filePath = FsUtils.combinePath(jarDirPath, RMI_FILE_NAME);
			log.info(String.format("Policy file path: '%s'", filePath));
			// Only the policy property is set here; this method installs no security manager.
			System.setProperty("java.security.policy", filePath);

			String jarPath = FsUtils.combinePath(jarDirPath, JAR_FILE_NAME);
			log.info(String.format("Codebase path: '%s'", jarPath));

			// --------------------------------------------------------------------------
			// setting socket factory
			// --------------------------------------------------------------------------

			int settingsPortOut = Integer.parseInt(cmdLineArgs.get("settings-port-out"));
			log.info(String.format("Setting socket factory on '%d' port...", settingsPortOut));

			// The socket factory can be set only once per JVM, and setting it again throws; it is
			// set before exportObject so that the export below uses it.
			RMISocketFactory.setSocketFactory(new SettingsSocketFactory(settingsPortOut));

			// --------------------------------------------------------------------------
			// codebase for dynamic loading of remote classes
			// --------------------------------------------------------------------------

			System.setProperty("java.rmi.server.codebase", Path.of(jarPath).toUri().toString());

			// getRegistry only builds a local stub for the registry on that port; no connection is
			// made until rebind.
			Registry reg = LocateRegistry.getRegistry(settingsPortIn);

			// --------------------------------------------------------------------------
			// create license manager
			// --------------------------------------------------------------------------

			var licenseIdService = new LicenseIdService(context, new LicenseIdGenerator());
			var licenseManager = new LicenseManager(context, licenseIdService);

			// --------------------------------------------------------------------------
			// bind settings to registry
			// --------------------------------------------------------------------------

			log.info("Binding settings to registry...");

			serverSettingsRemote = new SettingsRemoteImpl(context, settingsManager, licenseManager);
			// If the constructor has already exported the object, as a UnicastRemoteObject
			// subclass does, exportObject below would throw; a forced unexport first clears that
			// state.
			UnicastRemoteObject.unexportObject(serverSettingsRemote, true);

			Remote remote = UnicastRemoteObject.exportObject(serverSettingsRemote, settingsPortIn);
			// Unlike bind, rebind replaces an existing entry under the name instead of throwing.
			reg.rebind("RMI-MSHPME6643C94C4FA7D4ACF1226B388K", remote);

			// start scheduled task to sync directory service cache (at midnight and at noon)
			var directoryCacheScheduler = new DirectoryServiceCacheScheduler(context, settingsManager);
			directoryCacheScheduler.start();
			// The hook stops the scheduler when the JVM shuts down, whether the exit is normal or
			// caused by a signal.
			Runtime.getRuntime().addShutdownHook(new Thread(directoryCacheScheduler::stop));

			// log license info (an invalid license doesnt stop application starting)
			ILicense license = licenseManager.getLicense();

			// With no license object, nothing about the license is logged.
			if (license != null)
			{
				ILicenseValid licenseValid = license.getLicenseValid();
				if (!licenseValid.getValue())
				{
					log.info(String.format("LICENSE IS INVALID. %s",
							StringHelper.addDot(licenseValid.getReason()).toUpperCase()));
				}
				else
				{
					log.info(String.format("License Type: %s", license.getLicenseType().toString()));

					LocalDate expiryDate = license.getExpiryDate();
					// Only licenses with an expiry date, and of a type other than FULL or DEMO,
					// get the expiry line.
					if (null != expiryDate && license.getLicenseType() != LicenseType.FULL &&
							license.getLicenseType() != LicenseType.DEMO)
					{
						// Before expiry, days comes from DateHelper.daysBetween; on the expiry day
						// it is 0 and the line reads "<date> (last day)"; after expiry it stays -1
						// and only the date is logged. String.format ignores the surplus days
						// argument when the pattern has fewer placeholders.
						long days = -1;
						var dateNow = getCurrentDate(context);
						if (dateNow.isBefore(expiryDate))
						{
							days = DateHelper.daysBetween(dateNow, expiryDate);
						}
						else if (dateNow.isEqual(expiryDate))
						{
							days = 0;
						}

						// The fixed US locale keeps the logged date format the same on every host.
						var systemLocale = Locale.US;
						DateTimeFormatter formatter =
								DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(systemLocale);

						String s = expiryDate.format(formatter);
						String message = "%s (%d days left)";
						if (days == 1)
							message = "%s (%d day left)";
						else if (days == 0)
							message = "%s (last day)";
						else if (days < 0)
							message = "%s";

						log.info(String.format(message, s, days));
					}

					IVersionInfo versionLimit = license.getVersionLimit();
					if (versionLimit != null)
					{
						int major = versionLimit.getMajor();
						int minor = versionLimit.getMinor();

						// A major of 0 logs nothing; major 5 with minor 0 logs "< 5.0", and with
						// minor 2 it logs "< 5.2".
						if(major != 0)
						{
							if(minor == 0)
								log.info(String.format("Version limit: < %d.0", major));
							else
								log.info(String.format("Version limit: < %d.%d", major, minor));
						}
					}

					String licensedTo = license.getLicensedTo();
					if (licensedTo != null && !licensedTo.isEmpty())
						log.info(String.format("Licensed to: %s", licensedTo));
				}
			}
		}
		catch (Exception ex)
		{
			// Every startup failure ends up here, such as a bad port, a port in use or a failed
			// migration: the console gets a short note and the log gets the stack trace.
			System.err.println("Error occurred! Check settings daemon logs.");
			log.error("main", ex);
		}
	}

	// ----------------------------------------------------------------------

	private static void prepareUsersAttributesServices(IContext context, Path userGroupDbDirPath)
	{
        DataSource ds = DirectoryServiceCacheDataSourceFactory.create(userGroupDbDirPath);
        // Migrations run before the DataSource is shared, so the repositories and the scheduler
        // built later see the migrated schema; a failed migration aborts startup through main's
        // catch.
        Flyway.configure().dataSource(ds).load().migrate();
        context.put(DataSource.class, ds);

		// The query service and the sync service share these three repository instances, which are
		// created after the DataSource is in the context they receive.
		var userAttributesRepository = new SqliteUserAttributesRepository(context);
		var groupAttributesRepository = new SqliteGroupAttributesRepository(context);
		var domainAttributesRepository = new SqliteDomainAttributesRepository(context);
		var userAttributesQueryService = new DirectoryServiceCacheQueryServiceImpl(
            userAttributesRepository, groupAttributesRepository, domainAttributesRepository);
		context.put(DirectoryServiceCacheQueryService.class, userAttributesQueryService);

        var userAttributesSyncService = new DirectoryServiceCacheSyncService(
            userAttributesRepository, groupAttributesRepository, domainAttributesRepository);
        context.put(DirectoryServiceCacheSyncService.class, userAttributesSyncService);
	}

	// ----------------------------------------------------------------------

    private static LocalDate getCurrentDate(IContext context)
    {
        // Uses the env context's date when one is registered; if none is registered, or
        // getCurrentLocalDate returns null, it falls back to the system date. orElse evaluates
        // LocalDate.now() even when it is not used.
        return Optional.ofNullable(context.get(IEnvContext.class))
            .map(IEnvContext.class::cast)
            .map(IEnvContext::getCurrentLocalDate)
            .orElse(LocalDate.now());
    }
}
