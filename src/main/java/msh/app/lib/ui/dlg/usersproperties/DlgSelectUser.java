/*
 * Lets the user pick one entry of a users list, shown by email, in a dialog parented to the main
 * frame from the context's IUIEnvContext.
 */
package msh.app.lib.ui.dlg.usersproperties;

import javax.swing.JList;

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

        // List rows follow the order of users, so a row index is also an index into users.
        wndListUsers = new JList<>(users.stream().map(UserAttributes::email).toArray(String[]::new));
        addSelectionList(wndListUsers);
    }

    // --------------------------------------------------------------------------

    public UserAttributes getSelectedEntry()
    {
        int index = wndListUsers.getSelectedIndex();
        // No selection gives index -1 and thus null.
        return index < 0 ? null : users.get(index);
    }
}
