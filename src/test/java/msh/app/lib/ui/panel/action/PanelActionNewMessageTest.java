/*
 * Tests the Swing panel for a new-message action. The OK button's enabled state follows the To
 * field, and getDesc rebuilds the description it was given. textFields walks the component tree
 * depth first to find the text fields in layout order.
 */
package msh.app.lib.ui.panel.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import msh.app.lib.FilePath;
import msh.app.lib.MimeHeader;
import msh.app.lib.StoredAttachmentRef;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.lib.base.ContextAdapter;

class PanelActionNewMessageTest
{
    @Test
    void okFollowsTheToField()
    {
        var panel = new PanelActionNewMessage(new ContextAdapter(), new NewMessageActionDesc());
        var ok = new AtomicBoolean();
        // Each event's enableButtonOK flag is stored, so ok holds the last state the panel
        // reported.
        panel.setDescPanelListener(e -> ok.set(e.enableButtonOK));
        // The text fields in layout order: From, To, Cc, Bcc, Subject.
        JTextField to = textFields(panel).get(1);

        to.setText("a@example.com");
        assertTrue(ok.get());
        // Whitespace alone turns OK off, so the To text is checked after trimming.
        to.setText("   ");
        assertFalse(ok.get());
    }

    @Test
    void getDescGivesBackTheDescTrimmed()
    {
        var desc = new NewMessageActionDesc();
        desc.setFrom("f@x");
        desc.setTo(" t@x ");
        desc.setCc("c@x");
        desc.setBcc("b@x");
        desc.setSubject("s");
        desc.setTemplateId("t1");
        desc.getAttachments().add(new FilePath("/tmp/a"));
        desc.getAttachments().add(new StoredAttachmentRef("a1"));
        desc.getHeaders().add(new MimeHeader("X-A", "1"));

        var back = new PanelActionNewMessage(new ContextAdapter(), desc).getDesc();

        // The panel hands To back trimmed; trimming the expected value lets one equals call cover
        // every field, including attachments and headers.
        desc.setTo("t@x");
        assertEquals(desc, back);
    }

    /**
     * A JTextField is also a Container, so it is matched first and never searched inside; any
     * other container is descended into, which keeps the fields in component order.
     */
    private static List<JTextField> textFields(Container container)
    {
        var fields = new ArrayList<JTextField>();
        for (Component child : container.getComponents())
        {
            if (child instanceof JTextField field)
                fields.add(field);
            else if (child instanceof Container inner)
                fields.addAll(textFields(inner));
        }
        return fields;
    }
}
