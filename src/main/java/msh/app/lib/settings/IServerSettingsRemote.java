/*
 * A Java RMI interface through which a settings client reads and changes the server: settings,
 * licence, log events, directory attributes and directory tests. Every method declares
 * RemoteException, as RMI requires, and arguments and results cross the connection by
 * serialization. Calls that save, reread or write the licence, read logs, test the directory or
 * trigger an attribute update take user credentials. The version, the licence, the licence id and
 * the attribute lists need none.
 */
package msh.app.lib.settings;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import msh.app.lib.MessageDump;
import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IUserCredentials;
import msh.lib.base.iface.IVersionInfo;

public interface IServerSettingsRemote extends Remote {
    IVersionInfo getVersion() throws RemoteException;

    /**
     * Takes a licence id together with the credentials.
     */
    IServerSettings getServerSettings(IUserCredentials credentials, String licenseId) throws RemoteException;

    void saveServerSettings(IUserCredentials credentials, IServerSettings settings) throws RemoteException;

    ILicense getLicense() throws RemoteException;

    String getLicenseId() throws RemoteException;

    ILicense rereadLicense(IUserCredentials credentials) throws RemoteException;

    /**
     * The licence key arrives as raw bytes, and the licence that results is returned.
     */
    ILicense writeLicenseKey(IUserCredentials credentials, byte[] content) throws RemoteException;

    List<String> getGeneralEventsList(IUserCredentials credentials) throws RemoteException;

    /**
     * The filename is a name from getGeneralEventsList.
     */
    List<String> getGeneralEvents(IUserCredentials credentials, String filename) throws RemoteException;

    List<String> getSettingsEventsList(IUserCredentials credentials) throws RemoteException;

    List<String> getSettingsEvents(IUserCredentials credentials, String filename) throws RemoteException;

    /**
     * The filename is a message log name; the rows are the text form of that file's records.
     */
    List<String> getMessageEvents(IUserCredentials credentials, String filename) throws RemoteException;

    /**
     * Looks up one message record by its MSH id.
     */
    String getMessageEvent(IUserCredentials credentials, String id) throws RemoteException;

    /**
     * The dump type selects which stored body of that message is returned.
     */
    String getMessageBodyEvent(IUserCredentials credentials, MessageDump.Type type, String id) throws RemoteException;

    UsersAttributesList getUsersAttributesList() throws RemoteException;

    GroupAttributesList getGroupsAttributesList() throws RemoteException;

    DomainAttributesList getDomainsAttributesList() throws RemoteException;

    /**
     * Takes the directory config as an argument rather than reading the saved one.
     */
    DirectoryConnectionResult testDirectoryConnection(IUserCredentials credentials, DirectoryConfig config)
            throws RemoteException;

    /**
     * Only starts the update; nothing is returned.
     */
    void triggerUsersAttributesUpdate(IUserCredentials credentials) throws RemoteException;
}
