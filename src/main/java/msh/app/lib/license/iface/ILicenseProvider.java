/*
 * Supplies the current ILicense; as a functional interface, a lambda can serve as the provider.
 */
package msh.app.lib.license.iface;

@FunctionalInterface
public interface ILicenseProvider {
    ILicense get();
}
