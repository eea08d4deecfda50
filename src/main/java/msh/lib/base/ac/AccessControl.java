/*
 * Serializable access-control settings: an enabled flag and a user list that starts empty rather
 * than null.
 */
package msh.lib.base.ac;

import java.io.Serial;

import lombok.Data;

import msh.lib.base.ac.iface.IAccessControl;

@Data
public class AccessControl implements IAccessControl {
    @Serial
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private AccessControlUsers users = new AccessControlUsers();
}
