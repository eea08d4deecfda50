/*
 * A serializable marker type for file references, with no members of its own.
 */
package msh.app.lib.iface;

import java.io.Serializable;

public interface IFile extends Serializable {
}
