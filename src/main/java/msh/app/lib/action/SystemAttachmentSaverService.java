/*
 * Declares an empty class with only the default constructor.
 */
package msh.app.lib.action;

public class SystemAttachmentSaverService {
}
