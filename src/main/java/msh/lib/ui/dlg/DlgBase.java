/*
 * Base for modal Swing dialogs that report how they were closed. The constructor builds the OK and
 * Cancel row and binds Enter to OK and Escape to Cancel. showDialog then blocks until close hides
 * the window, and it returns the result that close stored. Subclasses fill the content area and
 * can route OK through onOK to validate or collect input before closing.
 */
package msh.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog with OK and Cancel at the bottom; subclasses put their controls into the content
 * pane's center.
 */
public class DlgBase extends JDialog
{
    private static final long serialVersionUID = 5310528634721749215L;
    /**
     * Protected so subclasses can enable or disable OK, as addSelectionList does.
     */
    protected final JButton wndButtonOK = new JButton("OK");
    /**
     * Written by close and read by showDialog once the modal window returns.
     */
    private DialogResult dialogResult = DialogResult.CANCEL;

    // --------------------------------------------------------------------------

    public DlgBase(Window owner)
    {
        // APPLICATION_MODAL makes setVisible(true) in showDialog block until the dialog is hidden.
        super(owner, ModalityType.APPLICATION_MODAL);

        JButton wndButtonCancel = new JButton("Cancel");
        wndButtonOK.addActionListener(e -> onOK());
        wndButtonCancel.addActionListener(e -> close(DialogResult.CANCEL));

        // A one-row GridLayout gives both buttons the same width.
        JPanel buttons = new JPanel(new GridLayout(1, 0, 5, 0));
        buttons.add(wndButtonOK);
        buttons.add(wndButtonCancel);
        // The FlowLayout wrapper keeps the buttons at their preferred size on the right instead of
        // stretching them across the bottom.
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(buttons);
        getContentPane().add(south, BorderLayout.SOUTH);

        // Enter presses OK from anywhere in the dialog, which runs onOK.
        getRootPane().setDefaultButton(wndButtonOK);
        // Escape closes as Cancel while any component in the window has focus.
        getRootPane().registerKeyboardAction(e -> close(DialogResult.CANCEL),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    // --------------------------------------------------------------------------

    /**
     * Puts a single-selection list into the center; OK is enabled while an item is selected.
     */
    protected void addSelectionList(JList<?> list)
    {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // OK is disabled again whenever the selection is cleared.
        list.addListSelectionListener(e -> wndButtonOK.setEnabled(list.getSelectedIndex() >= 0));
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 10, 0, 10), scrollPane.getBorder()));
        scrollPane.setPreferredSize(new Dimension(320, 220));
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        // OK starts disabled because no item is selected yet.
        wndButtonOK.setEnabled(false);
    }

    // --------------------------------------------------------------------------

    /**
     * Subclasses that take a result override this and call super when done.
     */
    protected void onOK()
    {
        close(DialogResult.OK);
    }

    // --------------------------------------------------------------------------

    protected void close(DialogResult result)
    {
        dialogResult = result;
        // Hiding ends the modal wait inside showDialog; the dialog is not disposed, so it can be
        // shown again.
        setVisible(false);
    }

    // --------------------------------------------------------------------------

    public DialogResult showDialog()
    {
        // Closing by the window's X counts as Cancel.
        dialogResult = DialogResult.CANCEL;
        pack();
        setLocationRelativeTo(getOwner());
        // Blocks here until close or the window's close button, which hides a JDialog by default,
        // ends the modal loop.
        setVisible(true);
        return dialogResult;
    }
}
