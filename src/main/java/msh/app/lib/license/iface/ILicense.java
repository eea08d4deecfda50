/*
 * Serializable licence data: its validity, its type, the expiry date, a version limit and the name
 * it is licensed to.
 */
package msh.app.lib.license.iface;

import java.io.Serializable;
import java.time.LocalDate;

import msh.app.lib.license.LicenseType;
import msh.lib.base.iface.IVersionInfo;

public interface ILicense extends Serializable {
    ILicenseValid getLicenseValid();

    LicenseType getLicenseType();

    LocalDate getExpiryDate();

    IVersionInfo getVersionLimit();

    String getLicensedTo();
}
