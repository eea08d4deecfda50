/*
 * Environment context for the desktop UI that adds the Swing main window.
 */
package msh.lib.base.iface;

import javax.swing.JFrame;

public interface IUIEnvContext extends IEnvContext {
    JFrame getMainFrame();
}
