/*
 * Accepts text with at least one character above a space; null, empty or blank text fails.
 */
package msh.lib.ui.textfield;

public class TextFieldWithSimpleValidator extends AbstractTextFieldWithValidator
{
    private static final long serialVersionUID = -7483105316370201560L;

	@Override
    protected boolean valid()
	{
        var text = super.getText();
		if(text == null)
			return false;
		
		if(text.trim().isEmpty())
			return false;
		
		return true;
	}
}
