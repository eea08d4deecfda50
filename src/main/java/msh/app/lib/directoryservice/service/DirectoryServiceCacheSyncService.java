/*
 * Refreshes the SQLite directory cache. It reads users and groups from the configured LDAP
 * directory, derives the domain list from user emails, and then replaces the contents of each of
 * the three repositories. With no LDAP configured it logs and returns, leaving the cache as it is.
 */
package msh.app.lib.directoryservice.service;

import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.DirectoryType;
import msh.app.lib.directoryservice.factory.DirectoryServiceFactory;
import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.lib.userattributes.repository.SqliteDomainAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteGroupAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteUserAttributesRepository;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@RequiredArgsConstructor
public class DirectoryServiceCacheSyncService {
    private final SqliteUserAttributesRepository users;
    private final SqliteGroupAttributesRepository groups;
    private final SqliteDomainAttributesRepository domains;

    public void syncAndPersist(DirectoryConfig config) {
        if (config == null || config.getType() != DirectoryType.LDAP) {
            log.info("No directory configured; the directory service cache is left as it is.");
            return;
        }

        UsersAttributesList userList;
        GroupAttributesList groupList;
        DirectoryService service = DirectoryServiceFactory.createDirectoryService(config);
        // Both reads run before the close in finally, so the connection is released even if one
        // throws; the cache is then untouched, since the replacements come after.
        try {
            userList = service.getUsers();
            groupList = service.getGroups();
        } finally {
            service.close();
        }

        DomainAttributesList domainList = userList.stream()
                .map(u -> StringUtils.substringAfterLast(u.email(), "@").toLowerCase())
                .filter(StringUtils::isNotEmpty)
                .distinct()
                .sorted()
                .collect(Collectors.toCollection(DomainAttributesList::new));

        users.replaceAll(userList);
        groups.replaceAll(groupList);
        domains.replaceAll(domainList);
        log.info("Directory service cache synced: {} users, {} groups, {} domains.",
                userList.size(), groupList.size(), domainList.size());
    }
}
