/*
 * Frames the MTA's byte stream into packets, each a 4-byte length followed by that many bytes with
 * a command letter first, and dispatches on the letter. Each handler call gets the macros last
 * defined for its command, and the handler's status is written back as the reply. Option
 * negotiation, macro definitions, abort and quit are answered here without a handler status. The
 * partial header, the partial packet and the macro map carry over between calls, so one instance
 * serves one stream and must see its bytes in order.
 */
package com.priritor.jilter;

import static com.priritor.jilter.JilterHandler.*;

import com.priritor.jilter.internal.JilterServerPacketUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the MTA's packets from the bytes it is given, calls the handler and writes the replies.
 * A packet split over several calls is kept until it is whole.
 */
public class JilterProcessor {

    private static final int PROTOCOL_VERSION = 2;

    private final JilterHandler handler;
    private final ByteBuffer header = ByteBuffer.allocate(4);
    /**
     * Body of the packet being read, sized from its length; null between packets.
     */
    private ByteBuffer packet;
    // macros sent by 'D', by the command letter they belong to
    private final Map<Character, Properties> macros = new HashMap<>();

    public JilterProcessor(JilterHandler handler) {
        this.handler = handler;
    }

    /** Consumes all bytes of dataBuffer; false once the MTA has quit. */
    public boolean process(WritableByteChannel channel, ByteBuffer dataBuffer) throws IOException {
        while (dataBuffer.hasRemaining()) {
            if (packet == null) {
                // Three bytes arriving now and one in the next call still yield one length: the
                // header keeps what it has and the loop breaks to wait.
                transfer(dataBuffer, header);
                if (header.hasRemaining()) {
                    break;
                }
                // The length counts the command byte, so a packet of length 5 holds a command and
                // 4 data bytes.
                packet = ByteBuffer.allocate(header.flip().getInt());
                header.clear();
            }

            transfer(dataBuffer, packet);
            if (packet.hasRemaining()) {
                break;
            }

            ByteBuffer whole = packet.flip();
            // Cleared before dispatch so the next pass starts a new header when this buffer holds
            // more packets.
            packet = null;

            if (!handle(channel, (char) whole.get(), whole)) {
                return false;
            }
        }

        return true;
    }

    public void close() {
        handler.close();
    }

    private boolean handle(WritableByteChannel channel, char command, ByteBuffer data) throws IOException {
        JilterStatus status = null;

        switch (command) {
            case 'O':
                int version = data.getInt();
                data.getInt(); // the actions the MTA offers
                int protocol = data.getInt();
                // The reply carries the lower version, the handler's required modifications, and
                // the handler's not-wanted step flags kept only where the MTA offered them.
                ByteBuffer reply = ByteBuffer.allocate(12)
                        .putInt(Math.min(PROTOCOL_VERSION, version))
                        .putInt(handler.getRequiredModifications())
                        .putInt(notSupportedSteps() & protocol)
                        .flip();
                JilterServerPacketUtil.sendPacket(channel, 'O', reply);
                break;
            case 'D':
                Properties properties = new Properties();
                char forCommand = (char) data.get();
                String[] pairs = strings(data);
                // Strings alternate name and value; an unpaired last string is dropped, and a
                // later 'D' for the same command replaces the whole set.
                for (int i = 0; i + 1 < pairs.length; i += 2) {
                    properties.setProperty(pairs[i], pairs[i + 1]);
                }
                macros.put(forCommand, properties);
                break;
            case 'C':
                status = handler.connect(cstring(data), address(data), macros(command));
                break;
            case 'H':
                status = handler.helo(cstring(data), macros(command));
                break;
            case 'M':
                status = handler.envfrom(strings(data), macros(command));
                break;
            case 'R':
                status = handler.envrcpt(strings(data), macros(command));
                break;
            case 'L':
                // Arguments are evaluated left to right, so the first cstring reads the name and
                // the second the value.
                status = handler.header(cstring(data), cstring(data));
                break;
            case 'N':
                status = handler.eoh();
                break;
            case 'B':
                status = handler.body(chunk(data));
                break;
            case 'E':
                // the end of message may carry a last body chunk
                if (data.hasRemaining()) {
                    // This body status is not sent; only the eom status is.
                    handler.body(chunk(data));
                }
                status = handler.eom(new JilterEOMActions(channel), macros(command));
                break;
            case 'A':
                // Abort's status is not sent, and the macros are cleared so none carry into the
                // next message.
                handler.abort();
                macros.clear();
                break;
            case 'Q':
                return false;
            default:
                break;
        }

        if (status != null) {
            status.sendReplyPacket(channel);
        }

        return true;
    }

    // the protocol's "no ..." flags for the steps the handler does not take
    private int notSupportedSteps() {
        int supported = handler.getSupportedProcesses();
        int[][] map = {{PROCESS_CONNECT, 0x01}, {PROCESS_HELO, 0x02}, {PROCESS_ENVFROM, 0x04},
            {PROCESS_ENVRCPT, 0x08}, {PROCESS_BODY, 0x10}, {PROCESS_HEADER, 0x20}};

        // A handler supporting 0x1F lacks PROCESS_BODY (0x20), so only that entry passes and the
        // sum is its flag, 0x10.
        return Arrays.stream(map).filter(m -> (supported & m[0]) == 0).mapToInt(m -> m[1]).sum();
    }

    private Properties macros(char command) {
        return macros.getOrDefault(command, new Properties());
    }

    private static void transfer(ByteBuffer from, ByteBuffer to) {
        int n = Math.min(from.remaining(), to.remaining());
        to.put(from.slice(from.position(), n));
        from.position(from.position() + n);
    }

    private static ByteBuffer chunk(ByteBuffer data) {
        // Copies from position to limit into a new array; the position of data does not move.
        return ByteBuffer.wrap(Arrays.copyOfRange(data.array(), data.position(), data.limit()));
    }

    // family '4' or '6': port, then the address text; 'L' and 'U' give no address
    private static InetAddress address(ByteBuffer data) {
        if (!data.hasRemaining()) {
            return null;
        }

        char family = (char) data.get();
        if (family != '4' && family != '6') {
            return null;
        }

        data.getShort();
        try {
            // The text is parsed or resolved by getByName; an UnknownHostException, which is an
            // IOException, yields null rather than ending the session.
            return InetAddress.getByName(cstring(data));
        } catch (IOException e) {
            return null;
        }
    }

    private static String cstring(ByteBuffer data) {
        int start = data.position();
        int end = start;
        // Stops at the NUL or the limit; a string missing its NUL takes the rest of the buffer.
        while (end < data.limit() && data.get(end) != 0) {
            end++;
        }
        data.position(Math.min(end + 1, data.limit()));

        return new String(data.array(), start, end - start, StandardCharsets.UTF_8);
    }

    private static String[] strings(ByteBuffer data) {
        List<String> list = new ArrayList<>();
        while (data.hasRemaining()) {
            list.add(cstring(data));
        }

        return list.toArray(String[]::new);
    }
}
