/*
 * Defines read access to the cached users, groups and domains, each returned as a whole list.
 */
package msh.app.lib.directoryservice.service;

import msh.app.lib.userattributes.DomainAttributesList;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;

public interface DirectoryServiceCacheQueryService {
    UsersAttributesList getUsersAttributesList();

    GroupAttributesList getGroupAttributesList();

    DomainAttributesList getDomainAttributesList();
}
