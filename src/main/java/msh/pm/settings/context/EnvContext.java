/*
 * Describes the application to the shared library code: a fixed name, version and license app id,
 * plus directory paths built from the install directory given at construction. Settings live under
 * etc, diagnostic logs under var/log, and users' property files under var/users. The settings and
 * license file names come from the inherited get lookup under the IO file name keys, so those
 * entries must be set before the names are asked for.
 */
package msh.pm.settings.context;

import java.nio.file.Path;

import msh.app.lib.DEFS;
import msh.app.lib.IO;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.iface.IEnvContext;
import msh.lib.base.iface.IVersionInfo;

public class EnvContext extends EnvContextAdapter implements IEnvContext {
    private final String installDirPath;

    public EnvContext(final String installDirPath) {
        this.installDirPath = installDirPath;
    }

    @Override
    public String getAppName() {
        return "MSH Postfix Milter";
    }

    @Override
    public IVersionInfo getAppVersion() {
        return DEFS.APP_VERSION;
    }

    /**
     * Settings directory inside the install directory.
     *
     * @return path of the etc directory under the install directory
     */
    @Override
    public String getAppSettingsDirPath() {
        return FsUtils.combinePath(installDirPath, "etc");
    }

    @Override
    public String getAppSettingsFileName() {
        return this.get(IO.FILENAME_SETTINGS);
    }

    @Override
    public String getAppID() {
        return "LIC-MSHPM-CC4";
    }

    @Override
    public String getAppLicenseFileName() {
        return this.get(IO.FILENAME_LICENSE);
    }

    @Override
    public String getAppDiagnosticLogsDirPath() {
        return FsUtils.combinePath(this.installDirPath, "var", "log");
    }

    @Override
    public Path getUsersPropertiesDirPath() {
        // Unlike the other path getters this one returns a Path. For example, an install directory
        // /opt/app resolves to /opt/app/var/users.
        return Path.of(this.installDirPath).resolve("var").resolve("users");
    }

}
