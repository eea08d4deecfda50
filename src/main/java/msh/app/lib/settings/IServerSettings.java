/*
 * Serializable settings shared by the server: its server configuration, its access control and its
 * directory configuration. The remote settings interface reads and saves them as a whole.
 */
package msh.app.lib.settings;

import java.io.Serializable;

import msh.app.lib.ServerConfig;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.lib.base.ac.iface.IAccessControl;

public interface IServerSettings extends Serializable {
    ServerConfig getServerConfig();

    IAccessControl getAccessControl();

    DirectoryConfig getDirectoryConfig();
}
