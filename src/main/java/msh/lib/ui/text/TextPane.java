/*
 * Extends a Swing text area with a fixed monospaced font and line wrapping. Document changes
 * reported through TextFieldHelper are passed to one optional listener as an ActionEvent whose
 * command is the full current text. An UndoManager can be swapped in at any time to record edits.
 */
package msh.lib.ui.text;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.JTextArea;
import javax.swing.undo.UndoManager;

import lombok.Setter;

import msh.lib.ui.textfield.TextFieldHelper;

public class TextPane extends JTextArea
{
    /**
     * May stay null, in which case contentChanged does nothing; a receiver reads the new content
     * from the event's getActionCommand().
     */
    @Setter private ActionListener contentChangedListener;
    private UndoManager undoManager;

    //---------------------------------------------------------------------------

    public TextPane()
    {
        // default font to Courier New
        setFont(new Font("Courier New", Font.PLAIN, 12));
        setLineWrap(true);

        TextFieldHelper.addListener(getDocument(), this::contentChanged);
    }

    //---------------------------------------------------------------------------

    private void contentChanged()
    {
        Optional.ofNullable(contentChangedListener)
            .ifPresent(x -> x.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, getText())));
    }

    //---------------------------------------------------------------------------

    public void setUndoManager(UndoManager undoManager)
    {
        // A manager set earlier is detached, so only the new one records the edits.
        getDocument().removeUndoableEditListener(this.undoManager);
        this.undoManager = undoManager;
        // A null manager adds no listener here, so passing null only detaches the old one and
        // turns undo recording off.
        getDocument().addUndoableEditListener(this.undoManager);
    }
}
