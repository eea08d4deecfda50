/*
 * A list of stored attachments with lookup by id.
 */
package msh.app.lib.attachments;

import java.util.ArrayList;
import java.util.Optional;

public class StoredAttachmentCollection extends ArrayList<StoredAttachment> {
    private static final long serialVersionUID = 1L;

    public Optional<StoredAttachment> findById(String id) {
        // Returns the first entry whose id equals the given one, or an empty Optional.
        return stream().filter(a -> a.id().equals(id)).findFirst();
    }
}
