/*
 * An index-based, serializable collection of IFile items: add, positional get, set and remove, and
 * a size.
 */
package msh.app.lib.iface;

import java.io.Serializable;

public interface IFileCollection extends Serializable {
    boolean add(IFile file);

    IFile getAt(int index);

    void setAt(int index, IFile file);

    void removeAt(int index);

    int size();
}
