/*
 * Named list type of user records, filled by the users repository and listed for selection.
 */
package msh.app.lib.userattributes;

import java.util.ArrayList;

public class UsersAttributesList extends ArrayList<UserAttributes> {
}
