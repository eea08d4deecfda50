/*
 * Turns Swing document listening into a single callback that runs on any change to the text.
 */
package msh.lib.ui.textfield;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public final class TextFieldHelper
{
    private TextFieldHelper()
    {
    }

    // --------------------------------------------------------------------------

    public static void addListener(Document document, Runnable onChange)
    {
        // All three event kinds run the same callback, so inserts, removals and attribute changes
        // all trigger it; replacing text can run it twice, once for the removal and once for the
        // insertion.
        document.addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                onChange.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                onChange.run();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                onChange.run();
            }
        });
    }
}
