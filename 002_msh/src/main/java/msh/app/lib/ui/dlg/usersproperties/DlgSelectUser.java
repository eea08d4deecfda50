package msh.app.lib.ui.dlg.usersproperties;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.dlg.DlgBase;

public class DlgSelectUser extends DlgBase
{
    private static final long serialVersionUID = 7954209813306614278L;
    private final UsersAttributesList users;
    private final JList<String> wndListUsers;

    // --------------------------------------------------------------------------

    public DlgSelectUser(IContext context, UsersAttributesList users)
    {
        super(context.getAs(IUIEnvContext.class).getMainFrame());
        this.users = users;
        setTitle("Select User");

        wndListUsers = new JList<>(users.stream().map(UserAttributes::email).toArray(String[]::new));
        wndListUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        wndListUsers.addListSelectionListener(e -> wndButtonOK.setEnabled(getSelectedEntry() != null));
        JScrollPane scrollPane = new JScrollPane(wndListUsers);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 10, 0, 10), scrollPane.getBorder()));
        scrollPane.setPreferredSize(new Dimension(320, 220));
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        wndButtonOK.setEnabled(false);
    }

    // --------------------------------------------------------------------------

    public UserAttributes getSelectedEntry()
    {
        int index = wndListUsers.getSelectedIndex();
        return index < 0 ? null : users.get(index);
    }
}
