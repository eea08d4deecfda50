package msh.app.lib.license.iface;

import java.io.Serializable;

public interface ILicenseValid extends Serializable {
    /**
     * False makes MessageProcessor let the message through without counting it against the
     * threshold.
     */
    boolean getValue();

    /** Why the licence is not valid; null when it is. */
    String getReason();
}
