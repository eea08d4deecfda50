/*
 * Refers to a stored attachment by id; @Value makes it immutable and compared by value.
 */
package msh.app.lib;

import lombok.Value;

import msh.app.lib.iface.IStoredAttachmentRef;

@Value
public class StoredAttachmentRef implements IStoredAttachmentRef {
    private static final long serialVersionUID = 1L;

    String attachmentId;
}
