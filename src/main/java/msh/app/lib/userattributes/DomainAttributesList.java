/*
 * Named list type of domain names, the element type the domains repository reads.
 */
package msh.app.lib.userattributes;

import java.util.ArrayList;

public class DomainAttributesList extends ArrayList<String> {
}
