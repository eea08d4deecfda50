package msh.app.lib.ui;

import java.util.function.Consumer;

/**
 * A panel that edits a desc; implementations are Swing components (see AbstractDescPanel).
 */
public interface IDescPanel<T>
{
    /**
     * DlgDesc calls this on OK. If it throws, the error is reported and the dialog stays open.
     */
    T getDesc();

    String getDescription();

    String getWindowTitle();

    /**
     * Recomputes the panel's state and fires a DescPanelEvent to the listener.
     */
    void updateControlsState();

    void setDescPanelListener(Consumer<DescPanelEvent> listener);
}
