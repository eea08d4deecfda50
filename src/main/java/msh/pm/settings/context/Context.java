/*
 * Holds the one process-wide IContext. The first call to getInstance creates it under a static
 * lock, and every later call returns that same object.
 */
package msh.pm.settings.context;

import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IContext;

public class Context extends ContextAdapter {
    private static final Object lock = new Object();
    private static IContext instance = null;

    private Context() {
    }

    public static IContext getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new Context();
            }
        }
        return instance;
    }
}
