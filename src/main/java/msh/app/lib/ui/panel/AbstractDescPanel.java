/*
 * Base for desc panels that keeps the listener their OK-state events go to; subclasses such as
 * PanelActionAttachAdd fire through fireUpdateControlsEvent at the end of updateControlsState.
 */
package msh.app.lib.ui.panel;

import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JPanel;

import lombok.Setter;

import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.IDescPanel;

public abstract class AbstractDescPanel<T> extends JPanel implements IDescPanel<T>
{
    private static final long serialVersionUID = -2279130683925786020L;
    /**
     * The Lombok setter implements IDescPanel's setDescPanelListener; one listener is kept and a
     * new call replaces it.
     */
    @Setter private Consumer<DescPanelEvent> descPanelListener;

    // --------------------------------------------------------------------------

    protected void fireUpdateControlsEvent(DescPanelEvent event)
    {
        // Panels fire from their constructors too, before any dialog listens.
        Optional.ofNullable(descPanelListener).ifPresent(l -> l.accept(event));
    }
}
