/*
 * Read-only view of access-control settings: a flag and its users.
 */
package msh.lib.base.ac.iface;

import java.io.Serializable;

public interface IAccessControl extends Serializable {
    boolean isEnabled();

    IAccessControlUsers getUsers();
}
