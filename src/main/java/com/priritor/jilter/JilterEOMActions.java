/*
 * Encodes each change as one command letter plus NUL-ended strings and writes it through the
 * shared packet writer on the channel given at construction. Body replacement alone can produce
 * several packets, and changes reach the MTA in the order the calls are made.
 */
package com.priritor.jilter;

import static com.priritor.jilter.internal.JilterServerPacketUtil.nulTerminated;
import static com.priritor.jilter.internal.JilterServerPacketUtil.sendPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/** The message changes a handler makes in eom; each sends its packet at once. */
public class JilterEOMActions {

    private static final int MAX_BODY_CHUNK = 65535;

    private final WritableByteChannel channel;

    public JilterEOMActions(WritableByteChannel channel) {
        this.channel = channel;
    }

    public void addheader(String headerf, String headerv) throws IOException {
        sendPacket(channel, 'h', nulTerminated(headerf, headerv));
    }

    /** index 1 is the first header of that name; a null value deletes it. */
    public void chgheader(String headerf, int index, String headerv) throws IOException {
        // A null value goes out as an empty string; the packet then holds the 4-byte big-endian
        // index followed by the NUL-ended name and value.
        ByteBuffer strings = nulTerminated(headerf, headerv == null ? "" : headerv);
        sendPacket(channel, 'm', ByteBuffer.allocate(4 + strings.remaining()).putInt(index).put(strings).flip());
    }

    public void addrcpt(String rcpt) throws IOException {
        sendPacket(channel, '+', nulTerminated(rcpt));
    }

    public void delrcpt(String rcpt) throws IOException {
        sendPacket(channel, '-', nulTerminated(rcpt));
    }

    public void replacebody(ByteBuffer bodyp) throws IOException {
        while (bodyp.hasRemaining()) {
            // For a 150000-byte body this sends 65535, 65535 and 18930 bytes; an empty buffer
            // sends nothing, and the buffer ends at its limit.
            int n = Math.min(MAX_BODY_CHUNK, bodyp.remaining());
            sendPacket(channel, 'b', bodyp.slice(bodyp.position(), n));
            bodyp.position(bodyp.position() + n);
        }
    }
}
