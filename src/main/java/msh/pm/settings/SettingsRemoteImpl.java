/*
 * Serves remote clients over RMI, exposing the server settings, license data, diagnostic logs and
 * directory-service operations. Most public methods first pass the caller's credentials to
 * checkCredentials, which checks them against the access-control users in the current settings.
 * They then hand off to SettingsManager, LicenseManager, the single LogsReader built in the
 * constructor, or services looked up in the shared IContext. The directory-attribute getters read
 * a cache query service from that context, and the update trigger asks a sync service to refresh
 * that cache from the saved directory config.
 */
package msh.pm.settings;

import java.io.Serial;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Optional;

import javax.naming.AuthenticationException;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.DEFS;
import msh.app.lib.MessageDump;
import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.factory.DirectoryServiceFactory;
import msh.app.lib.directoryservice.service.DirectoryService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheQueryService;
import msh.app.lib.directoryservice.service.DirectoryServiceCacheSyncService;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.log.AbstractLogsReader;
import msh.app.lib.settings.IServerSettings;
import msh.app.lib.settings.IServerSettingsRemote;
import msh.app.lib.settings.SettingsManager;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.license.lib.LicenseManager;
import msh.lib.base.MilterCredentials;
import msh.lib.base.ac.iface.IAccessControl;
import msh.lib.base.ac.iface.IAccessControlUsers;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IUserCredentials;
import msh.lib.base.iface.IVersionInfo;

@Slf4j
public class SettingsRemoteImpl extends UnicastRemoteObject implements IServerSettingsRemote {
    @Serial
    private static final long serialVersionUID = 3384620332405118288L;
    private final IContext context;
    private final SettingsManager settingsManager;
    private final LicenseManager licenseManager;
    private final AbstractLogsReader logsReader;

    protected SettingsRemoteImpl(final IContext context,
                                 final SettingsManager settingsManager,
                                 final LicenseManager licenseManager) throws RemoteException {
        this.context = context;
        this.settingsManager = settingsManager;
        this.licenseManager = licenseManager;

        // The context must already hold an IEnvContext when this object is built, because the next
        // line reads the log directory from it.
        final var envContext = (IEnvContext) context.get(IEnvContext.class);
        // Built once here and shared by every log method, so all of them read from the same
        // diagnostic logs directory.
        this.logsReader = new LogsReader(context, envContext.getAppDiagnosticLogsDirPath());
    }

    @Override
    public IVersionInfo getVersion() throws RemoteException {
        return DEFS.APP_VERSION;
    }

    @Override
    public IServerSettings getServerSettings(final IUserCredentials userCredentials, final String licenseId) throws RemoteException {
        // Credentials are checked before the license id is stored, so a rejected caller never
        // reaches writeLicenseId.
        checkCredentials(userCredentials);
        syncLicenseId(licenseId);
        return settingsManager.get();
    }

    /**
     * Stores the license id sent by the client.
     * @param licenseId - license id from the client
     */
    private void syncLicenseId(final String licenseId) {
        licenseManager.writeLicenseId(licenseId);
    }

    @Override
    public ILicense getLicense() throws RemoteException {
        return licenseManager.getLicense();
    }

    @Override
    public void saveServerSettings(final IUserCredentials credentials, final IServerSettings settings) throws RemoteException {
        checkCredentials(credentials);
        try {
            settingsManager.save(settings);
        } catch (final Exception ex) {
            throw new RemoteException("Cannot save settings!", ex);
        }
    }

    @Override
    public String getLicenseId() throws RemoteException {
        return licenseManager.getLicenseId();
    }

    @Override
    public List<String> getGeneralEventsList(final IUserCredentials credentials) throws RemoteException {
        checkCredentials(credentials);
        return logsReader.getGeneralEventsList();
    }

    @Override
    public List<String> getGeneralEvents(final IUserCredentials credentials, final String filename) throws RemoteException {
        checkCredentials(credentials);
        return logsReader.getCommonEvents(filename);
    }

    @Override
    public List<String> getSettingsEventsList(final IUserCredentials credentials) throws RemoteException {
        checkCredentials(credentials);
        return logsReader.getSettingsEventsList();
    }

    @Override
    public List<String> getMessageEvents(final IUserCredentials credentials, final String filename) throws RemoteException {
        checkCredentials(credentials);
        return logsReader.getMessageEvents(filename);
    }

    @Override
    public List<String> getSettingsEvents(final IUserCredentials credentials, final String filename) throws RemoteException {
        checkCredentials(credentials);
        return logsReader.getCommonEvents(filename);
    }

    @Override
    public String getMessageEvent(final IUserCredentials credentials, final String id) throws RemoteException {
        checkCredentials(credentials);
        return logsReader.getMessageEvent(id);
    }

    /**
     * Returns normally to accept the caller and throws RemoteException, with an
     * AuthenticationException as the cause, to reject it. In-process milter calls are let through
     * at once. Null credentials pass only when access control is off. Named credentials pass only
     * when access control is on and the login exists with an exactly equal password.
     */
    private void checkCredentials(final IUserCredentials credentials) throws RemoteException {
        log.info("Checking credentials...");
        // The milter shortcut needs both conditions, so a MilterCredentials object sent by a
        // remote RMI client still goes through the user check below.
        if (credentials instanceof MilterCredentials && !isRemoteCall()) {
            log.info("Milter request.");
            return;
        }

        // Settings are read anew on each call, so access-control changes saved through
        // saveServerSettings apply to the very next request.
        final IAccessControl accessControl = settingsManager.get().getAccessControl();
        // anonymous connection
        if (credentials == null) {
            log.info("Login: guest. Password: (none)");
            if (accessControl.isEnabled()) {
                log.info("Anonymous connection is denied.");
                final AuthenticationException authenticationException = new AuthenticationException("Anonymous connection is denied.");
                throw new RemoteException("Anonymous connection is denied.", authenticationException);
            } else {
                log.info("Anonymous connection is enabled.");
                return;
            }
        }
        log.info(String.format("Login: '%s'. Password length: '%d'", credentials.getLogin(), credentials.getPassword().length()));

        // With access control off, a non-null login is rejected with the (1) message, even though
        // an anonymous caller would have been let in above.
        if (!accessControl.isEnabled()) {
            log.info("Authentication fail. Wrong login or password. (1)");
            final AuthenticationException authenticationException = new AuthenticationException("Authentication fail. Wrong login or password. (1)");
            throw new RemoteException("Authentication fail. Wrong login or password. (1)", authenticationException);
        }

        final IAccessControlUsers users = accessControl.getUsers();
        final IUserCredentials userCredentials = users.getUserCredentials(credentials.getLogin());

        // compareTo returns 0 only for identical strings, so the match is case-sensitive. A stored
        // "Secret" and a sent "secret" give a non-zero result and a rejection. An unknown login
        // and a wrong password both produce the same (2) message.
        if ((userCredentials == null) || (credentials.getPassword().compareTo(userCredentials.getPassword()) != 0)) {
            log.info("Authentication fail. Wrong login or password. (2)");
            final AuthenticationException exc = new AuthenticationException("Authentication fail. Wrong login or password. (2)");
            throw new RemoteException("Authentication fail. Wrong login or password. (2)", exc);
        }
        log.info("Authentication succeeded.");
    }

    /** True inside a call that came in over RMI; the milter's own calls are made in-process. */
    private static boolean isRemoteCall() {
        try {
            // getClientHost throws ServerNotActiveException when the current thread is not
            // handling an RMI call, so reaching the return means the call came in remotely.
            RemoteServer.getClientHost();
            return true;
        } catch (final ServerNotActiveException ex) {
            return false;
        }
    }

    @Override
    public String getMessageBodyEvent(final IUserCredentials credentials, final MessageDump.Type type, final String id) throws RemoteException {
        checkCredentials(credentials);
        return logsReader.getMessageBodyEvent(type, id);
    }

    @Override
    public ILicense rereadLicense(final IUserCredentials credentials) throws RemoteException {
        checkCredentials(credentials);
        return licenseManager.rereadLicense();
    }

    @Override
    public ILicense writeLicenseKey(final IUserCredentials userCredentials, final byte[] content) throws RemoteException {
        log.info("Write license key...");
        checkCredentials(userCredentials);

        // Import errors are logged here before being wrapped, so the server log keeps the stack
        // trace even if the client drops the cause.
        try {
            return licenseManager.importLicenseKey(content);
        } catch (final Exception ex) {
            log.error("writeLicenseKey", ex);
            throw new RemoteException("writeLicenseKey failed", ex);
        }
    }

    @Override
    public UsersAttributesList getUsersAttributesList() throws RemoteException {
        // context.get yields a value that must be cast. If no query service is registered, or it
        // returns a null list, the Optional is empty and the client gets a RemoteException.
        return Optional.ofNullable(context.get(DirectoryServiceCacheQueryService.class))
                .map(DirectoryServiceCacheQueryService.class::cast)
                .map(DirectoryServiceCacheQueryService::getUsersAttributesList)
                .orElseThrow(() -> new RemoteException("UserAttributesQueryService is not available"));
    }

    @Override
    public GroupAttributesList getGroupsAttributesList() throws RemoteException {
        return Optional.ofNullable(context.get(DirectoryServiceCacheQueryService.class))
                .map(DirectoryServiceCacheQueryService.class::cast)
                .map(DirectoryServiceCacheQueryService::getGroupAttributesList)
                .orElseThrow(() -> new RemoteException("UserAttributesQueryService is not available"));
    }

    @Override
    public DomainAttributesList getDomainsAttributesList() throws RemoteException {
        return Optional.ofNullable(context.get(DirectoryServiceCacheQueryService.class))
                .map(DirectoryServiceCacheQueryService.class::cast)
                .map(DirectoryServiceCacheQueryService::getDomainAttributesList)
                .orElseThrow(() -> new RemoteException("UserAttributesQueryService is not available"));
    }

    @Override
    public DirectoryConnectionResult testDirectoryConnection(final IUserCredentials credentials,
                                                           final DirectoryConfig config) throws RemoteException {
        checkCredentials(credentials);

        // The service is built from the config the client sent, not from the saved settings, so a
        // config can be tested before it is saved.
        final DirectoryService service = DirectoryServiceFactory.createDirectoryService(config);
        try {
            return service.testConnection();
        } finally {
            service.close();
        }
    }

    @Override
    public void triggerUsersAttributesUpdate(final IUserCredentials userCredentials) throws RemoteException {
        checkCredentials(userCredentials);
        // The sync uses the directory config already saved in the settings. If no sync service is
        // registered, the call does nothing and returns without an error.
        Optional.ofNullable(context.get(DirectoryServiceCacheSyncService.class))
                .map(DirectoryServiceCacheSyncService.class::cast)
                .ifPresent(syncService -> syncService.syncAndPersist(settingsManager.get().getDirectoryConfig()));
    }
}
