/*
 * Event a desc panel fires to tell its listener whether OK should be enabled; enableButtonOK
 * starts false.
 */
package msh.app.lib.ui;

import java.util.EventObject;

public class DescPanelEvent extends EventObject
{
    private static final long serialVersionUID = 4120968617283460341L;
    public boolean enableButtonOK;

    // --------------------------------------------------------------------------

    public DescPanelEvent(Object source)
    {
        super(source);
    }
}
