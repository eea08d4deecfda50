/*
 * Base tree node whose hooks all return null or do nothing by default, so subclasses override only
 * what they need: the content panel shown on selection, a popup menu, icon, tooltip, refresh and
 * disposal. It also keeps a dirty flag for changes to its user object and builds the HTML label
 * used for rule counts.
 */
package msh.lib.ui.tree;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import msh.lib.base.iface.IDisposable;
import msh.lib.ui.panel.iface.IContentPanel;

public abstract class MshTreeNode extends DefaultMutableTreeNode implements IDisposable
{
    private static final long serialVersionUID = 1806835445637302054L;
    private boolean dirty = false;

    // --------------------------------------------------------------------------

    public IContentPanel getContentPanel()
    {
        // Null makes TreeSelectionListener keep the panel currently shown and skip
        // afterValueChanged.
        return null;
    }

    // --------------------------------------------------------------------------

    public JPopupMenu getPopupMenu()
    {
        return null;
    }

    // --------------------------------------------------------------------------

    /**
     * Is this node user object changed ?
     */
    public boolean isDirty()
    {
        return dirty;
    }

    // --------------------------------------------------------------------------

    /**
     * Mark node user object as changed or not.
     */
    public void setDirty(boolean dirty) throws Exception
    {
        // The throws clause lets overriding subclasses raise checked exceptions; this version only
        // stores the flag.
        this.dirty = dirty;
    }

    // --------------------------------------------------------------------------
    
    /**
     * Implement release of used objects.
     */
    @Override
    public void dispose()
    {
        
    }

    // --------------------------------------------------------------------------
    
    public void update()
    {
        
    }

    // --------------------------------------------------------------------------
    
    public Icon getIcon()
    {
        return null;
    }

    // --------------------------------------------------------------------------
    
    public String getTooltip()
    {
        return null;
    }

    // --------------------------------------------------------------------------

    protected String formatEnabledRulesCount(String rulesName, boolean rulesAreEnabled, long rulesEnabledCount, long rulesAllCount)
    {
        // For example ("Spam", false, 3, 10) gives <html>Spam <font color='gray'>[3/10]
        // (disabled)</font></html>; with rules enabled the suffix is empty and only [3/10] follows
        // the name.
        String disabledSuffix = rulesAreEnabled ? "" : " (disabled)";

        return "<html>%s <font color='gray'>[%d/%d]%s</font></html>"
            .formatted(
                rulesName,
                rulesEnabledCount,
                rulesAllCount,
                disabledSuffix);
    }
}
