/*
 * Tests three text fields that validate their own text: an int field bounded by a range that shows
 * a tooltip only while invalid, a regex field, and a field that rejects blank text. isTextValid
 * gives the text check; Swing's own isValid keeps its layout meaning.
 */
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
        // Both bounds are inclusive: 10 passes and 11 fails.
        var field = new TextFieldWithIntValidator(1, 10);
        field.setTooltipWhenNotValid("1..10");
        field.setText("11");
        assertFalse(field.isTextValid());
        assertEquals("1..10", field.getToolTipText());
        field.setText("10");
        assertTrue(field.isTextValid());
        // Once the text becomes valid, the tooltip is cleared.
        assertNull(field.getToolTipText());
        // Swing's layout state stays its own: a field whose layout is invalidated is not valid
        field.invalidate();
        assertFalse(field.isValid());
        // Non-numeric text fails the int check.
        field.setText("x");
        assertFalse(field.isTextValid());
    }

    @Test
    void regexFieldFollowsPattern()
    {
        var field = new TextFieldWithRegexValidator("\\d+");
        field.setText("abc");
        assertFalse(field.isTextValid());
        field.setText("42");
        assertTrue(field.isTextValid());
    }

    @Test
    void simpleFieldRejectsBlankText()
    {
        var field = new TextFieldWithSimpleValidator();
        // Text of whitespace only counts as blank.
        field.setText("   ");
        assertFalse(field.isTextValid());
        field.setText("a");
        assertTrue(field.isTextValid());
    }
}
