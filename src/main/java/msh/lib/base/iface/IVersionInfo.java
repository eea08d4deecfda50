/*
 * Serializable version offering major, minor and a dotted string of its leading parts.
 */
package msh.lib.base.iface;

import java.io.Serializable;

public interface IVersionInfo extends Serializable {
    int getMajor();

    int getMinor();

    String toString(int parts);
}
