/*
 * Implements SendMessageService; it declares no members and so adds no behavior.
 */
package msh.app.lib.sendmessage;

public class SmtpSendMessageService implements SendMessageService {
}
