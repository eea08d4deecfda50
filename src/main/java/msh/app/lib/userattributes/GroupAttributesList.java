/*
 * Named list type of groups, filled by the groups repository.
 */
package msh.app.lib.userattributes;

import java.util.ArrayList;

public class GroupAttributesList extends ArrayList<GroupAttributes> {
}
