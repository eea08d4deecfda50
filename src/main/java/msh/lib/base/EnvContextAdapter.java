/*
 * Base for environment contexts: a concurrent string key-value store plus the current time and
 * date, with the application-specific names and paths left to subclasses.
 */
package msh.lib.base;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import msh.lib.base.iface.IEnvContext;

public abstract class EnvContextAdapter implements IEnvContext {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public long getCurrentTimeInSeconds() {
        // Seconds since the Unix epoch, read from the system clock on each call.
        return Instant.now().getEpochSecond();
    }

    @Override
    public LocalDate getCurrentLocalDate() {
        // Today's date in the JVM's default time zone.
        return LocalDate.now();
    }
}
