/*
 * Pairs a stored attachment's id with its name.
 */
package msh.app.lib.attachments;

public record StoredAttachment(String id, String name) {
}
