/*
 * Registry of shared objects keyed by their class.
 */
package msh.lib.base.iface;

public interface IContext {
    void put(Class<?> key, Object value);

    <T> T get(Class<?> key);

    <T> T getAs(Class<T> key);
}
