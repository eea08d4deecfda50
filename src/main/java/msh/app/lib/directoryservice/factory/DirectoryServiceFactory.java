/*
 * Creates the directory service matching a configuration.
 */
package msh.app.lib.directoryservice.factory;

import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.DirectoryType;
import msh.app.lib.directoryservice.service.DirectoryService;
import msh.app.lib.directoryservice.service.LdapDirectoryService;

public class DirectoryServiceFactory {
    public static DirectoryService createDirectoryService(DirectoryConfig config) {
        // A null configuration or any type but LDAP is rejected with IllegalArgumentException, so
        // callers check the type first, as the sync service does.
        if (config == null || config.getType() != DirectoryType.LDAP) {
            throw new IllegalArgumentException("No directory is configured.");
        }
        return new LdapDirectoryService(config);
    }
}
