/*
 * Pairs a mail address with its role as sender or recipient.
 */
package msh.app.lib;

public record Participant(ParticipantType type, MailAddress mailAddress) {
}
