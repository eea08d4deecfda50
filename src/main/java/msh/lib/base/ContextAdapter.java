/*
 * Thread-safe registry of shared objects keyed by their class, so components can look up services
 * by type.
 */
package msh.lib.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import msh.lib.base.iface.IContext;

public class ContextAdapter implements IContext {
    private final Map<Class<?>, Object> map = new ConcurrentHashMap<>();

    @Override
    public void put(Class<?> key, Object value) {
        map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(Class<?> key) {
        return (T) map.get(key);
    }

    @Override
    public <T> T getAs(Class<T> key) {
        // Class.cast throws ClassCastException here when the stored value has the wrong type,
        // while get defers that failure to the caller's assignment; a missing key gives null.
        return key.cast(map.get(key));
    }
}
