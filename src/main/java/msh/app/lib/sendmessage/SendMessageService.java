/*
 * A marker interface for message sending, with no methods of its own.
 */
package msh.app.lib.sendmessage;

public interface SendMessageService {
}
