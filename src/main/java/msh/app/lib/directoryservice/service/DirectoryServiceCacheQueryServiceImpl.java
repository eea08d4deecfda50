/*
 * Answers cache queries from the three SQLite repositories given at construction, one repository
 * per list; each method returns that repository's findAll result with nothing filtered, merged or
 * kept here.
 */
package msh.app.lib.directoryservice.service;

import lombok.RequiredArgsConstructor;

import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.app.lib.userattributes.repository.SqliteDomainAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteGroupAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteUserAttributesRepository;

@RequiredArgsConstructor
public class DirectoryServiceCacheQueryServiceImpl implements DirectoryServiceCacheQueryService {
    /**
     * The generated constructor takes the repositories in this order: users, groups, domains.
     */
    private final SqliteUserAttributesRepository users;
    private final SqliteGroupAttributesRepository groups;
    private final SqliteDomainAttributesRepository domains;

    @Override
    public UsersAttributesList getUsersAttributesList() {
        return users.findAll();
    }

    @Override
    public GroupAttributesList getGroupAttributesList() {
        return groups.findAll();
    }

    @Override
    public DomainAttributesList getDomainAttributesList() {
        return domains.findAll();
    }
}
