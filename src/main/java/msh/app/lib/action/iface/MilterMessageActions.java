/*
 * Lists the changes to a message's headers, recipients and body that a filter can make at the MTA.
 */
package msh.app.lib.action.iface;

public interface MilterMessageActions {
    void addHeader(String name, String value);

    void removeHeader(String name);

    void modifyHeader(String name, String value);

    void addRecipient(String value);

    void removeRecipient(String value);

    void replaceBody(byte[] body);
}
