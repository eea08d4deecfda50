/*
 * Adapts the application's message-action interface to the Jilter end-of-message actions, one call
 * each. Header values are MIME-encoded with MimeUtility.encodeText, which leaves plain ASCII
 * unchanged. Any exception, checked ones included, is rethrown unchanged via Lombok.sneakyThrow.
 */
package msh.app.milter.actions;

import com.priritor.jilter.JilterEOMActions;

import jakarta.mail.internet.MimeUtility;

import java.nio.ByteBuffer;

import lombok.Lombok;

import msh.app.lib.action.iface.MilterMessageActions;

public class MilterMessageActionsImpl implements MilterMessageActions {
    private final JilterEOMActions actions;

    public MilterMessageActionsImpl(JilterEOMActions actions) {
        this.actions = actions;
    }

    public void addHeader(String name, String value) {
        try {
            this.actions.addheader(name, MimeUtility.encodeText(value));
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    public void removeHeader(String name) {
        try {
            // Index 1 targets the first header of that name, and a null value deletes it;
            // modifyHeader below passes an encoded value to replace it instead.
            this.actions.chgheader(name, 1, null);
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    public void modifyHeader(String name, String value) {
        try {
            this.actions.chgheader(name, 1, MimeUtility.encodeText(value));
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    public void addRecipient(String value) {
        try {
            this.actions.addrcpt(value);
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    public void removeRecipient(String value) {
        try {
            this.actions.delrcpt(value);
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    public void replaceBody(byte[] body) {
        try {
            // The array is wrapped, not copied.
            this.actions.replacebody(ByteBuffer.wrap(body));
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }
}
