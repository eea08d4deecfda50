/*
 * Concrete milter handler whose behavior comes entirely from MilterHandlerBase.
 */
package msh.pm.milter;

import msh.app.milter.MilterHandlerBase;
import msh.lib.base.iface.IContext;

public class MilterHandler extends MilterHandlerBase {
    
    public MilterHandler(IContext context) {
        super(context);
    }   
}
