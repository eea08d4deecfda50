/*
 * Serializable group record: a name and the list of member strings.
 */
package msh.app.lib.userattributes;

import java.io.Serializable;
import java.util.List;

public record GroupAttributes(String name, List<String> members) implements Serializable {
}
