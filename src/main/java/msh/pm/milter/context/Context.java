/*
 * Holds one lazily built Context. getInstance creates it under a static lock, so concurrent first
 * calls cannot build two instances.
 */
package msh.pm.milter.context;

import msh.lib.base.ContextAdapter;
import msh.lib.base.iface.IContext;

public class Context extends ContextAdapter {
	
	private static Object lock = new Object();
	
	private static IContext instance = null;
	
	private Context() {
	}
	
	public static IContext getInstance() {
		synchronized(lock) {
			if( instance == null ) {
				instance = new Context();
			}
		}
		
		return instance;
	}
}
