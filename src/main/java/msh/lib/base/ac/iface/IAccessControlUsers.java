package msh.lib.base.ac.iface;

import java.io.Serializable;

import msh.lib.base.iface.IUserCredentials;

/**
 * Extends Serializable, like the IAccessControl that returns it.
 */
public interface IAccessControlUsers extends Serializable {
    /** The user of that login, or null. */
    IUserCredentials getUserCredentials(String login);
}
