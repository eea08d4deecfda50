package msh.lib.ui.textfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TextFieldValidatorsTest
{
    @Test
    void intFieldChecksRangeAndShowsTooltipOnlyWhenInvalid()
    {
        var field = new TextFieldWithIntValidator(1, 10);
        field.setTooltipWhenNotValid("1..10");
        field.setText("11");
        assertFalse(field.isValid());
        assertEquals("1..10", field.getToolTipText());
        field.setText("10");
        assertTrue(field.isValid());
        assertNull(field.getToolTipText());
        field.setText("x");
        assertFalse(field.isValid());
    }

    @Test
    void regexFieldFollowsPattern()
    {
        var field = new TextFieldWithRegexValidator("\\d+");
        field.setText("abc");
        assertFalse(field.isValid());
        field.setText("42");
        assertTrue(field.isValid());
    }

    @Test
    void simpleFieldRejectsBlankText()
    {
        var field = new TextFieldWithSimpleValidator();
        field.setText("   ");
        assertFalse(field.isValid());
        field.setText("a");
        assertTrue(field.isValid());
    }
}
