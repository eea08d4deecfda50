/*
 * Environment a component runs in: application identity and version, settings, licence and log
 * locations, a string key-value store, and the current time and date.
 */
package msh.lib.base.iface;

import java.nio.file.Path;
import java.time.LocalDate;

public interface IEnvContext {
    String getAppName();

    IVersionInfo getAppVersion();

    String getAppSettingsDirPath();

    String getAppSettingsFileName();

    String getAppID();

    String getAppLicenseFileName();

    String getAppDiagnosticLogsDirPath();

    Path getUsersPropertiesDirPath();

    void put(String key, String value);

    String get(String key);

    long getCurrentTimeInSeconds();

    LocalDate getCurrentLocalDate();
}
