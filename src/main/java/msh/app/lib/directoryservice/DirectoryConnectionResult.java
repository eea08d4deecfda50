/*
 * Reports whether a directory connection worked, with a message explaining it.
 */
package msh.app.lib.directoryservice;

import java.io.Serializable;

public record DirectoryConnectionResult(boolean success, String message) implements Serializable {
}
