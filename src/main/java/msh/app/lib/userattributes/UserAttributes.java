/*
 * Serializable user record: an email and a string-to-string attribute map.
 */
package msh.app.lib.userattributes;

import java.io.Serializable;
import java.util.Map;

public record UserAttributes(String email, Map<String, String> attributes) implements Serializable {
}
