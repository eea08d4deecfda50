/*
 * Builds and writes protocol packets; the processor, the status classes and the end-of-message
 * actions all send through it.
 */
package com.priritor.jilter.internal;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

public final class JilterServerPacketUtil {

    private JilterServerPacketUtil() {
    }

    /** Writes one packet: length (4 bytes), command byte, data (null for none). */
    public static void sendPacket(WritableByteChannel channel, int command, ByteBuffer data) throws IOException {
        int size = data == null ? 0 : data.remaining();
        // The length field counts the command byte: 3 data bytes give length 4 and an 8-byte
        // packet.
        ByteBuffer packet = ByteBuffer.allocate(5 + size).putInt(size + 1).put((byte) command);

        if (data != null) {
            // Copies through a duplicate so the caller's buffer keeps its position.
            packet.put(data.duplicate());
        }

        packet.flip();

        while (packet.hasRemaining()) {
            // A channel may write only part of the buffer per call, so it loops until all is
            // written.
            channel.write(packet);
        }
    }

    /** The strings in UTF-8, each ended with a NUL byte. */
    public static ByteBuffer nulTerminated(String... strings) {
        StringBuilder sb = new StringBuilder();

        for (String s : strings) {
            sb.append(s).append('\0');
        }

        return ByteBuffer.wrap(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
