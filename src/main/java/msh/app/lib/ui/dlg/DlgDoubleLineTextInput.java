/*
 * A dialog asking for two lines of text under an optional description. Callers set the
 * description, both labels with their mnemonics and any starting text before showing it, then read
 * both fields after it closes. The getters return the text exactly as typed, without trimming.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import msh.lib.base.iface.IContext;
import msh.lib.ui.dlg.DlgBase;

public class DlgDoubleLineTextInput extends DlgBase
{
    private static final long serialVersionUID = -1794262009470218413L;
    /**
     * Top row text; left empty, the row still takes its share of the grid height.
     */
    private final JLabel wndLabelDescription = new JLabel();
    private final JLabel wndLabelInput1 = new JLabel();
    private final JLabel wndLabelInput2 = new JLabel();
    private final JTextField wndTextFieldInput1 = new JTextField(30);
    private final JTextField wndTextFieldInput2 = new JTextField(30);

    // --------------------------------------------------------------------------

    public DlgDoubleLineTextInput(Window frame, IContext context)
    {
        super(frame);
        // Linking each label to its field makes the label's mnemonic move focus into that field.
        wndLabelInput1.setLabelFor(wndTextFieldInput1);
        wndLabelInput2.setLabelFor(wndTextFieldInput2);

        // One column with any number of rows and 3 pixels between them; the five children stack as
        // description, label, field, label, field, each row the same height.
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 3));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(wndLabelDescription);
        panel.add(wndLabelInput1);
        panel.add(wndTextFieldInput1);
        panel.add(wndLabelInput2);
        panel.add(wndTextFieldInput2);
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    // --------------------------------------------------------------------------

    public void setDescription(String description)
    {
        wndLabelDescription.setText(description);
    }

    // --------------------------------------------------------------------------

    public void setInputLabel1(String label, char mnemonic)
    {
        wndLabelInput1.setText(label);
        wndLabelInput1.setDisplayedMnemonic(mnemonic);
    }

    // --------------------------------------------------------------------------

    public void setInputLabel2(String label, char mnemonic)
    {
        wndLabelInput2.setText(label);
        wndLabelInput2.setDisplayedMnemonic(mnemonic);
    }

    // --------------------------------------------------------------------------

    public void setInput1(String text)
    {
        wndTextFieldInput1.setText(text);
    }

    // --------------------------------------------------------------------------

    public void setInput2(String text)
    {
        wndTextFieldInput2.setText(text);
    }

    // --------------------------------------------------------------------------

    public String getInput1()
    {
        // Returns the current text, an empty string when nothing was typed.
        return wndTextFieldInput1.getText();
    }

    // --------------------------------------------------------------------------

    public String getInput2()
    {
        return wndTextFieldInput2.getText();
    }
}
