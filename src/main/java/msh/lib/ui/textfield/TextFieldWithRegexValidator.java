package msh.lib.ui.textfield;

import msh.lib.base.helpers.RegexHelper;

/**
 * When text is changed correctly:
 * 
 * - nothing.
 * 
 * When text is changed wrongly:
 * 
 * - icon shows at right border of text field (if a tooltip is set),
 * - tooltip shows when hovering cursor over text field.
 */
public class TextFieldWithRegexValidator extends AbstractTextFieldWithValidator
{
    private static final long serialVersionUID = -74831053164401560L;
    private String pattern;

    public TextFieldWithRegexValidator(String regex)
    {
        // The pattern is fixed at construction. It is first checked on the first text change.
        pattern = regex;
    }

    @Override
    protected boolean valid()
    {
        // The result rests only on RegexHelper.match against the stored pattern.
        return RegexHelper.match(super.getText(), pattern);
    }
}
