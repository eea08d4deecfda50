/*
 * Wraps a list of files with index accessors that delegate to ArrayList, so a bad index throws
 * IndexOutOfBoundsException.
 */
package msh.app.lib;

import java.util.ArrayList;

import msh.app.lib.iface.IFile;
import msh.app.lib.iface.IFileCollection;

public class FileCollection extends ArrayList<IFile> implements IFileCollection {
    private static final long serialVersionUID = 1L;

    @Override
    public IFile getAt(int index) {
        return get(index);
    }

    @Override
    public void setAt(int index, IFile file) {
        set(index, file);
    }

    @Override
    public void removeAt(int index) {
        remove(index);
    }
}
