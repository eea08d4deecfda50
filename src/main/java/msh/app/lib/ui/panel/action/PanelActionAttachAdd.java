/*
 * Edits an attachment desc as either a file path typed into a field or an entry chosen from the
 * context's stored attachments, picked by two exclusive radio buttons. The constructor loads the
 * choices, copies the desc's state into the controls, then wires every control to
 * updateControlsState, which enables only the active input and tells the listener whether OK may
 * be pressed. getDesc turns the active input back into a new desc.
 */
package msh.app.lib.ui.panel.action;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.textfield.TextFieldHelper;

/**
 * An attachment is either a file path or one stored attachment of the context's
 * StoredAttachmentCollection.
 */
public class PanelActionAttachAdd extends AbstractDescPanel<IActionDesc>
{
    private static final long serialVersionUID = 8532207152915006418L;
    private final StoredAttachmentCollection attachments;
    private final JRadioButton wndRadioFile = new JRadioButton("File path:");
    private final JRadioButton wndRadioStored = new JRadioButton("Stored attachment:");
    private final JTextField wndTextFieldPath = new JTextField(30);
    private final JComboBox<String> wndComboStored;

    // --------------------------------------------------------------------------

    public PanelActionAttachAdd(IContext context, AttachAddActionDesc desc)
    {
        // No collection in the context leaves an empty combo, so the stored option can never
        // enable OK.
        attachments = Optional.ofNullable(context.getAs(StoredAttachmentCollection.class))
            .orElse(new StoredAttachmentCollection());
        // Combo items follow the collection order, so a combo index is also an index into
        // attachments; a non-empty combo starts with its first item selected.
        wndComboStored = new JComboBox<>(attachments.stream().map(StoredAttachment::name).toArray(String[]::new));
        wndRadioFile.setMnemonic('f');
        wndRadioStored.setMnemonic('s');
        ButtonGroup group = new ButtonGroup();
        group.add(wndRadioFile);
        group.add(wndRadioStored);

        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 3));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        panel.add(wndRadioFile);
        panel.add(wndTextFieldPath);
        panel.add(wndRadioStored);
        panel.add(wndComboStored);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);

        if (desc.isStoredAttachment())
        {
            wndRadioStored.setSelected(true);
            // An id with no match leaves the default first item selected, or nothing if the combo
            // is empty.
            attachments.findById(desc.getAttachmentId())
                .ifPresent(a -> wndComboStored.setSelectedIndex(attachments.indexOf(a)));
        }
        else
        {
            wndRadioFile.setSelected(true);
            wndTextFieldPath.setText(desc.getFilePath());
        }

        // Listeners are added only after the initial values are set, so setup fires no updates;
        // the explicit call below then sets the first state.
        wndRadioFile.addActionListener(e -> updateControlsState());
        wndRadioStored.addActionListener(e -> updateControlsState());
        wndComboStored.addActionListener(e -> updateControlsState());
        TextFieldHelper.addListener(wndTextFieldPath.getDocument(), this::updateControlsState);
        updateControlsState();
    }

    // --------------------------------------------------------------------------

    @Override
    public IActionDesc getDesc()
    {
        // Stored mode uses the id of the selected entry, which the OK rule below requires to
        // exist; file mode trims the path, so " a.pdf " becomes "a.pdf".
        return wndRadioStored.isSelected()
            ? AttachAddActionDesc.forStoredAttachment(attachments.get(wndComboStored.getSelectedIndex()).id())
            : new AttachAddActionDesc(wndTextFieldPath.getText().trim());
    }

    // --------------------------------------------------------------------------

    @Override
    public String getDescription()
    {
        return "Provide a file path or select a stored attachment.";
    }

    // --------------------------------------------------------------------------

    @Override
    public String getWindowTitle()
    {
        return "Attachment";
    }

    // --------------------------------------------------------------------------

    @Override
    public void updateControlsState()
    {
        boolean stored = wndRadioStored.isSelected();
        wndTextFieldPath.setEnabled(!stored);
        wndComboStored.setEnabled(stored);

        DescPanelEvent event = new DescPanelEvent(this);
        // Stored mode needs a selected entry, index -1 meaning none; file mode needs a path with a
        // non-whitespace character, so "   " keeps OK disabled.
        event.enableButtonOK = stored
            ? wndComboStored.getSelectedIndex() >= 0
            : !wndTextFieldPath.getText().isBlank();
        fireUpdateControlsEvent(event);
    }
}
