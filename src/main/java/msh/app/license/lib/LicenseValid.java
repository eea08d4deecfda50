/*
 * Record holding a licence check's verdict and its reason, read back through the ILicenseValid
 * getters.
 */
package msh.app.license.lib;

import msh.app.lib.license.iface.ILicenseValid;

public record LicenseValid(boolean value, String reason) implements ILicenseValid {
    @Override
    public boolean getValue() {
        return value;
    }

    @Override
    public String getReason() {
        return reason;
    }
}
