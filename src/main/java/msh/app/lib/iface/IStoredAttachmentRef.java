/*
 * An IFile that refers to a stored attachment by its attachment id.
 */
package msh.app.lib.iface;

public interface IStoredAttachmentRef extends IFile {
    String getAttachmentId();
}
