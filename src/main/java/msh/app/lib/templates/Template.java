/*
 * Immutable template entry pairing an id, used for lookup, with a display name.
 */
package msh.app.lib.templates;

public record Template(String id, String name) {
}
