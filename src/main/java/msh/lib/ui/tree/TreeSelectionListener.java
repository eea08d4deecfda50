/*
 * Shows the content panel of the newly selected MshTreeNode in a panel container. Before
 * switching, beforeValueChanged is asked about the node being left; a false answer moves the
 * selection back to the old path. The apiCall flag makes the listener ignore the event that this
 * programmatic reselection raises. afterValueChanged runs only after a panel has been set, and any
 * exception goes to an error dialog.
 */
package msh.lib.ui.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import msh.lib.base.iface.IContext;
import msh.lib.ui.dlg.DlgMshException;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.panel.iface.IContentPanelContainer;

public class TreeSelectionListener implements javax.swing.event.TreeSelectionListener
{
    private final IContext context;
    protected IContentPanelContainer panelContainer = null;
    protected boolean apiCall = false;

    // --------------------------------------------------------------------------
    // lifecycle
    // --------------------------------------------------------------------------

    public TreeSelectionListener(IContext context, IContentPanelContainer frame)
    {
        this.context = context;
        panelContainer = frame;
    }

    // --------------------------------------------------------------------------
    // TreeSelectionListener
    // --------------------------------------------------------------------------

    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        try
        {
            if (apiCall)
            {
                // Clearing the flag means only one event is skipped: the one raised by the
                // setSelectionPath call further down.
                apiCall = false;
                return;
            }

            TreePath treePathOld = e.getOldLeadSelectionPath();
            if (treePathOld != null)
            {
                var nodeOld = treePathOld.getLastPathComponent();
                if (nodeOld != null &&
                    nodeOld instanceof MshTreeNode nodeOldAsMshTreeNode &&
                    !beforeValueChanged(nodeOldAsMshTreeNode))
                {
                    var treeSource = (JTree)e.getSource();
                    // Set before setSelectionPath, because that call fires valueChanged again on
                    // this listener while this call is still running, and the nested call must
                    // return at once instead of asking the veto again.
                    apiCall = true;
                    treeSource
                        .getSelectionModel()
                        .setSelectionPath(treePathOld);

                    return;
                }
            }

            TreePath path = e.getNewLeadSelectionPath();
            // A null new lead path means the selection was cleared; the panel on show stays.
            if(path == null)
                return;

            var node = path.getLastPathComponent();
            if (node == null)
                return;

            if (!(node instanceof MshTreeNode))
                return;

            var nodeAsMshTreeNode = (MshTreeNode)node;

            IContentPanel panel = nodeAsMshTreeNode.getContentPanel();
            if (panel == null)
                return;

            // The panel is shown first, so afterValueChanged can rely on the container already
            // holding the new panel.
            panelContainer.setContentPanel(panel);
            afterValueChanged(nodeAsMshTreeNode);

        } catch (Exception ex)
        {
            DlgMshException.showDialog(context, ex);
        }
    }

    // --------------------------------------------------------------------------

    public boolean beforeValueChanged(MshTreeNode node) throws Exception
    {
        // Allows every change by default; an override that returns false keeps the old node
        // selected.
        return true;
    }

    // --------------------------------------------------------------------------

    public void afterValueChanged(MshTreeNode node) throws Exception
    {
    }
}
