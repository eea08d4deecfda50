/*
 * Marks a participant as envelope sender (FROM) or recipient (TO).
 */
package msh.app.lib;

public enum ParticipantType {
    FROM, TO
}
