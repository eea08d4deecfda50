/*
 * Names dump files from the dump type and the message's random id, creating the directory on
 * demand and returning the absolute path written.
 */
package msh.app.lib;

import jakarta.mail.MessagingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import lombok.RequiredArgsConstructor;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IEnvContext;

/** Writes a message (MIME) into the diagnostic logs folder. */
@RequiredArgsConstructor
public class MessageDump {
    public enum Type implements Serializable { ORIGINAL }

    private final IContext context;

    public static String fileName(Type type, String mshId) {
        // Example: ORIGINAL with id abc gives message-abc-original.eml.
        return "message-" + mshId + "-" + type.name().toLowerCase() + ".eml";
    }

    public String proceed(Type type, Message message) throws IOException, MessagingException {
        IEnvContext env = context.get(IEnvContext.class);
        File dir = new File(env.getAppDiagnosticLogsDirPath());
        dir.mkdirs();
        File file = new File(dir, fileName(type, message.getMshId()));

        // An existing file of the same name is truncated and overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            message.getMimeMessage().writeTo(out);
        }
        return file.getAbsolutePath();
    }
}
