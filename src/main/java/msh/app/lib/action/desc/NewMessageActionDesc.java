/*
 * Describes a new message to create: addresses, subject, template id, attachments and extra
 * headers, with Lombok accessors; both collections start empty rather than null.
 */
package msh.app.lib.action.desc;

import lombok.Data;

import msh.app.lib.FileCollection;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.iface.IFileCollection;

@Data
public class NewMessageActionDesc implements IActionDesc {
    private static final long serialVersionUID = 1L;

    private String from;
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String templateId;
    private IFileCollection attachments = new FileCollection();
    private MimeHeaderCollection headers = new MimeHeaderCollection();
}
