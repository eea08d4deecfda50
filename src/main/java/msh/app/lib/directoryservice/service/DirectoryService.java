/*
 * Defines a directory source: a connection test, the users and groups it reads, and a close that
 * releases its connection.
 */
package msh.app.lib.directoryservice.service;

import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UsersAttributesList;

public interface DirectoryService {
    DirectoryConnectionResult testConnection();

    UsersAttributesList getUsers();

    GroupAttributesList getGroups();

    void close();
}
