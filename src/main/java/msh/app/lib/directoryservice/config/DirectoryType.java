/*
 * Lists the directory kinds: none, or an LDAP server.
 */
package msh.app.lib.directoryservice.config;

public enum DirectoryType {
    NONE, LDAP
}
