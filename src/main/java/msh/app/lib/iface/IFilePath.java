/*
 * An IFile that is identified by the path string getPath returns.
 */
package msh.app.lib.iface;

public interface IFilePath extends IFile {
    String getPath();
}
