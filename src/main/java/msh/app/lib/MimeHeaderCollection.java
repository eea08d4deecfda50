/*
 * A list of MIME headers; ArrayList supplies all behaviour.
 */
package msh.app.lib;

import java.util.ArrayList;

public class MimeHeaderCollection extends ArrayList<MimeHeader> {
}
