/*
 * Component that can swap the panel shown in its content area.
 */
package msh.lib.ui.panel.iface;

public interface IContentPanelContainer
{
    void setContentPanel(IContentPanel panel);
}
