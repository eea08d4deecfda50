/*
 * Single-method contract for objects that can be disposed of.
 */
package msh.lib.base.iface;

public interface IDisposable {
    void dispose();
}
