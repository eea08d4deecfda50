package msh.lib.ui.textfield;

import javax.swing.JTextField;

/**
 * When int is changed correctly:
 * 
 * - nothing.
 * 
 * When int is changed wrongly:
 * 
 * - icon shows at right border of text field (if a tooltip is set),
 * - tooltip shows when hovering cursor over text field.
 */
public class TextFieldWithIntValidator extends AbstractTextFieldWithValidator
{
    private static final long serialVersionUID = -4578254694373880977L;
    /**
     * The defaults accept any int. Text beyond the int range, such as "3000000000", fails parseInt
     * and counts as invalid.
     */
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    // --------------------------------------------------------------------------

    public TextFieldWithIntValidator()
    {
        setHorizontalAlignment(JTextField.CENTER);
    }

    // --------------------------------------------------------------------------

    public TextFieldWithIntValidator(int minValue, int maxValue)
    {
        min = minValue;
        max = maxValue;
        // min and max are assigned first, so this check uses the given range. The field starts out
        // holding the minimum, which is valid.
        setText(String.format("%d", minValue));
        setHorizontalAlignment(JTextField.CENTER);
    }
    // --------------------------------------------------------------------------

    @Override
    protected boolean valid()
    {
        try
        {
            var text = getText();
            var value = Integer.parseInt(text);
            // Both bounds are inclusive: with 1..10, "10" passes and "11" fails. Empty text or
            // text with spaces fails parseInt.
            if (value < min || value > max)
                return false;
        } catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    // --------------------------------------------------------------------------

    public void setValue(int value)
    {
        setText(String.format("%d", value));
    }

    // --------------------------------------------------------------------------

    public int getValue()
    {
        // Throws NumberFormatException when the text is not an int. The range is not checked here.
        return Integer.parseInt(getText());
    }
}
