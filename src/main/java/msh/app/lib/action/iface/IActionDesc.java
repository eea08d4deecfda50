/*
 * Marks action descriptions, requiring them to be serializable.
 */
package msh.app.lib.action.iface;

import java.io.Serializable;

public interface IActionDesc extends Serializable {
}
