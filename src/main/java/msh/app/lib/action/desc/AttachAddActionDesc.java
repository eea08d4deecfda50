/*
 * Describes attaching a file to a message, built either from a path by the constructor or from a
 * stored id by the factory, which leaves the path null.
 */
package msh.app.lib.action.desc;

import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.action.iface.IActionDesc;

/**
 * Either a file path or the id of a stored attachment.
 */
@Getter
@NoArgsConstructor
public class AttachAddActionDesc implements IActionDesc {
    private static final long serialVersionUID = 1L;

    private String filePath;
    private String attachmentId;

    public AttachAddActionDesc(String filePath) {
        this.filePath = filePath;
    }

    public static AttachAddActionDesc forStoredAttachment(String attachmentId) {
        AttachAddActionDesc desc = new AttachAddActionDesc();
        desc.attachmentId = attachmentId;
        return desc;
    }

    /**
     * Tells the two forms apart by whether an id was set.
     */
    public boolean isStoredAttachment() {
        return attachmentId != null;
    }
}
