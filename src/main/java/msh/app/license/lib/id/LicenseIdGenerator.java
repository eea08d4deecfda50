/*
 * Produces a fresh random UUID in upper case on every call.
 */
package msh.app.license.lib.id;

import java.util.UUID;

public class LicenseIdGenerator {
    public String generate() {
        return UUID.randomUUID().toString().toUpperCase();
    }
}
