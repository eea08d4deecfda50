/*
 * List of user credentials with a lookup by login.
 */
package msh.lib.base.ac;

import java.io.Serial;
import java.util.ArrayList;

import msh.lib.base.UserCredentials;
import msh.lib.base.ac.iface.IAccessControlUsers;

public class AccessControlUsers extends ArrayList<UserCredentials> implements IAccessControlUsers {
    @Serial
    private static final long serialVersionUID = 1L;

    @Override
    public UserCredentials getUserCredentials(String login) {
        // Returns the first entry whose login equals the given one, case-sensitive; a null login
        // matches nothing, and so does no match, giving null.
        return stream().filter(u -> login != null && login.equals(u.getLogin())).findFirst().orElse(null);
    }
}
