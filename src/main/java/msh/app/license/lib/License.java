/*
 * Immutable licence result; Lombok's @Value makes the fields private final with getters and an
 * all-arguments constructor.
 */
package msh.app.license.lib;

import java.io.Serial;
import java.time.LocalDate;

import lombok.Value;

import msh.app.lib.license.LicenseType;
import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.lib.base.iface.IVersionInfo;

@Value
public class License implements ILicense {
    @Serial
    private static final long serialVersionUID = 1L;

    ILicenseValid licenseValid;
    LicenseType licenseType;
    LocalDate expiryDate;
    IVersionInfo versionLimit;
    String licensedTo;

    /**
     * A failed check: validity false with the reason, every other field null.
     */
    static License invalid(String reason) {
        return new License(new LicenseValid(false, reason), null, null, null, null);
    }
}
