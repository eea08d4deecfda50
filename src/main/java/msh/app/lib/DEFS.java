/*
 * Holds the application version, built from 1, 0 and 0; the class cannot be instantiated.
 */
package msh.app.lib;

import msh.lib.base.VersionInfo;
import msh.lib.base.iface.IVersionInfo;

public final class DEFS {
    public static final IVersionInfo APP_VERSION = new VersionInfo(1, 0, 0);

    private DEFS() {
    }
}
