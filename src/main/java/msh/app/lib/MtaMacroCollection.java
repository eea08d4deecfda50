/*
 * A list of MTA macros, adding nothing to ArrayList.
 */
package msh.app.lib;

import java.util.ArrayList;

public class MtaMacroCollection extends ArrayList<MtaMacro> {
}
