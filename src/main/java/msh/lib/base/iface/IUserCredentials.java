/*
 * Serializable login and password pair.
 */
package msh.lib.base.iface;

import java.io.Serializable;

public interface IUserCredentials extends Serializable {
    String getLogin();

    String getPassword();
}
