/*
 * A list of participants, which Message filters by type.
 */
package msh.app.lib;

import java.util.ArrayList;

public class ParticipantCollection extends ArrayList<Participant> {
}
