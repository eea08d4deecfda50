package msh.lib.ui.panel.iface;

/**
 * Marks a component that a tree node shows in the content area; implementations are Swing
 * components.
 */
public interface IContentPanel
{
}
