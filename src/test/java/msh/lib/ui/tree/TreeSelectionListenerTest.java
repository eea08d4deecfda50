/*
 * Tests that a TreeSelectionListener subclass can veto leaving a node. beforeValueChanged refuses
 * when given a, so once a is selected a move to b is undone. The panel consumer, here shown::add,
 * is called only for selections that go through.
 */
package msh.lib.ui.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import msh.lib.base.ContextAdapter;
import msh.lib.ui.panel.iface.IContentPanel;

class TreeSelectionListenerTest
{
    @Test
    void vetoOfTheOldNodeKeepsSelectionAndPanel()
    {
        var shown = new ArrayList<IContentPanel>();
        var root = new DefaultMutableTreeNode();
        MshTreeNode a = node();
        MshTreeNode b = node();
        root.add(a);
        root.add(b);
        var tree = new JTree(root);
        tree.addTreeSelectionListener(new TreeSelectionListener(new ContextAdapter(), shown::add)
        {
            @Override
            public boolean beforeValueChanged(MshTreeNode node)
            {
                // The node passed is the one being left; refusing for a keeps a selected.
                return node != a;
            }
        });

        tree.setSelectionPath(new TreePath(a.getPath()));
        tree.setSelectionPath(new TreePath(b.getPath()));

        assertSame(a, tree.getLastSelectedPathComponent());
        // Only a's panel was shown: the first selection went through and the vetoed one did not.
        assertEquals(List.of(a.getContentPanel()), shown);
    }

    private static MshTreeNode node()
    {
        // Each node gets its own panel instance, so the shown list tells the nodes apart.
        IContentPanel panel = new IContentPanel() {};
        return new MshTreeNode()
        {
            @Override
            public IContentPanel getContentPanel()
            {
                return panel;
            }
        };
    }
}
