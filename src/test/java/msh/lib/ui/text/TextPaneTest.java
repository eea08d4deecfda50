/*
 * Checks that TextPane reports the full text after every change, as the event's action command,
 * and records its edits with the given UndoManager.
 */
package msh.lib.ui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;

class TextPaneTest
{
    @Test
    void reportsEveryEditWithTheWholeTextAndUndoes()
    {
        var pane = new TextPane();
        var seen = new ArrayList<String>();
        pane.setContentChangedListener(e -> seen.add(e.getActionCommand()));
        var undoManager = new UndoManager();
        pane.setUndoManager(undoManager);

        pane.setText("ab");
        pane.append("c");
        // The append is reported as "abc", the whole text, not just the added "c".
        assertEquals(List.of("ab", "abc"), seen);

        // One undo reverts only the append.
        undoManager.undo();
        assertEquals("ab", pane.getText());
    }
}
