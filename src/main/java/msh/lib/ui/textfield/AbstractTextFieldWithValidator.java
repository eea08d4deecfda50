package msh.lib.ui.textfield;

import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import msh.lib.ui.Resource;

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
public abstract class AbstractTextFieldWithValidator extends JTextField
{
    private static final long serialVersionUID = -6333240664616929095L;
    private Image image;
    /**
     * Starts true, so a field whose text was never changed counts as valid and shows no icon.
     */
    private boolean validated = true;
    private String tooltipWhenNotValid = null;

    private List<ITextFieldChangeEvent> eventListeners = new ArrayList<>();

    //--------------------------------------------------------------------------

    protected abstract boolean valid();

    //--------------------------------------------------------------------------

    public AbstractTextFieldWithValidator()
    {
        image = Resource.getIcon(AbstractTextFieldWithValidator.class.getResource("/resources/information.gif"))
            .getImage();

        // All three document events re-run validation, so typing, deleting and attribute changes
        // all refresh the state.
        getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void removeUpdate(DocumentEvent event)
            {
                validateText();
            }

            @Override
            public void insertUpdate(DocumentEvent event)
            {
                validateText();
            }

            @Override
            public void changedUpdate(DocumentEvent event)
            {
                validateText();
            }
        });
    }

    // --------------------------------------------------------------------------

    private void validateText()
    {
        // Order matters: the state is stored before the tooltip and listeners run, so a listener
        // calling isTextValid() sees the new result. If valid() throws, the previous state stays.
        try
        {
            validated = valid();
            update();

            for (ITextFieldChangeEvent te : eventListeners)
                te.update();
        } catch (Exception ex1)
        {
        }
    }

    // --------------------------------------------------------------------------

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        try
        {
            if (!validated)
            {
                // The icon appears only when a tooltip is set, as the class comment says.
                if (tooltipWhenNotValid != null)
                {
                    // Right-aligned with a gap of 20% of the icon width. Example: a 16 px icon in
                    // a 200 px field gives x = (int) 180.8 = 180; with a 24 px height, y = 12 - 8
                    // = 4.
                    int x = (int) (getWidth() - image.getWidth(this) * 1.2f);
                    int y = getHeight() / 2 - image.getHeight(this) / 2;
                    g.drawImage(image, x, y, this);
                }
            }
        } catch (Exception ex1)
        {
        }

    }

    // --------------------------------------------------------------------------

    private void update()
    {
        if (validated)
        {
            setToolTipText(null);
        } else
        {
            setToolTipText(tooltipWhenNotValid);
        }
    }

    // --------------------------------------------------------------------------

    public void setTooltipWhenNotValid(String whenFalseTooltip)
    {
        // Applied at the next validation. A field that is already invalid keeps its old tooltip
        // until the text changes.
        tooltipWhenNotValid = whenFalseTooltip;
    }

    // --------------------------------------------------------------------------

    public void addTextChangeListener(ITextFieldChangeEvent event)
    {
        eventListeners.add(event);
    }

    // --------------------------------------------------------------------------

    /**
     * The result of the text check; Component.isValid stays Swing's layout state.
     */
    public boolean isTextValid()
    {
        return validated;
    }

    // --------------------------------------------------------------------------

    @Override
    public void setText(String text)
    {
        // super.setText already fires document events that run validateText(). This call runs the check once
        // more, so the state always matches the new text.
        super.setText(text);

        validateText();
    }

    // --------------------------------------------------------------------------

    public interface ITextFieldChangeEvent extends EventListener
    {
        /**
         * Called after every validation, whatever the result.
         */
        public void update();
    }
}
