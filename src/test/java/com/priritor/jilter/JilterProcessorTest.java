/*
 * Tests JilterProcessor's milter protocol handling by feeding it raw command packets and decoding
 * the packets it writes. Each packet is a 4-byte big-endian length that counts the command byte
 * plus the data, then the command, then the data. packet builds such bytes, and replies turns the
 * output back into readable strings. The tests cover end-of-message modifications, option
 * negotiation and custom reply codes.
 */
package com.priritor.jilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import msh.app.milter.actions.MilterMessageActionsImpl;

import org.junit.jupiter.api.Test;

class JilterProcessorTest {

    /**
     * Every packet the processor writes lands here, for replies to decode.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final WritableByteChannel channel = Channels.newChannel(sent);

    @Test
    void eomSendsChangePacketsThenStatus() throws Exception {
        List<String> seen = new ArrayList<>();
        JilterProcessor processor = new JilterProcessor(new JilterHandlerAdapter() {
            @Override
            public JilterStatus body(ByteBuffer bodyp) {
                seen.add(new String(bodyp.array(), StandardCharsets.US_ASCII));
                return JilterStatus.SMFIS_CONTINUE;
            }

            @Override
            public JilterStatus eom(JilterEOMActions eomActions, Properties properties) {
                seen.add(properties.getProperty("i"));
                MilterMessageActionsImpl actions = new MilterMessageActionsImpl(eomActions);
                actions.addHeader("X-A", "1");
                actions.removeHeader("X-B");
                actions.modifyHeader("X-C", "2");
                actions.addRecipient("<r@x.y>");
                actions.removeRecipient("<s@x.y>");
                actions.replaceBody(new byte[70000]);
                return JilterStatus.SMFIS_ACCEPT;
            }
        });
        // Body chunk, macros for the end-of-message step with i set to Q7, end of message, then
        // quit.
        byte[] in = concat(packet('B', "body"), packet('D', "Ei\0Q7\0"), packet('E', ""), packet('Q', ""));
        // fed a few bytes at a time, as a socket may deliver them
        boolean goOn = true;
        // A step of 3 splits even the 5-byte headers across calls, so the processor must buffer
        // partial packets between calls.
        for (int i = 0; i < in.length; i += 3) {
            goOn = processor.process(channel, ByteBuffer.wrap(in, i, Math.min(3, in.length - i)));
        }

        // Only the last call's result counts, and that chunk holds the quit packet, after which
        // process returns false.
        assertFalse(goOn);
        assertEquals(List.of("body", "Q7"), seen);
        // The macro packet gets no reply. Removing and modifying a header are both change-header
        // packets with index 1, and an empty value removes. The 70000-byte body goes out as 65535
        // plus 4465, and the accept comes after all the modifications.
        assertEquals(List.of("c", "h X-A|1|", "m |||\1X-B||", "m |||\1X-C|2|", "+ <r@x.y>|", "- <s@x.y>|",
                "b 65535", "b 4465", "a"), replies());
    }

    @Test
    void negotiationAsksToSkipStepsNotSupported() throws Exception {
        // The handler supports only connect and body, so the negotiation reply must ask the other
        // side to skip the remaining steps.
        new JilterProcessor(new JilterHandlerAdapter() {
            @Override
            public int getSupportedProcesses() {
                return PROCESS_CONNECT + PROCESS_BODY;
            }
        }).process(channel, ByteBuffer.wrap(packet('O', "\0\0\0\6\0\0\0\77\0\0\0\177")));

        // version 2, no actions, no helo/mail/rcpt/headers (0x2E)
        assertEquals(List.of("O |||\2" + "||||" + "|||."), replies());
    }

    @Test
    void customStatusSendsReplyCode() throws Exception {
        // A custom status is sent as a 'y' reply: code, extended code and text joined by spaces
        // and ending in NUL.
        JilterStatus.makeCustomStatus("550", "5.7.1", new String[]{"Not allowed"}).sendReplyPacket(channel);

        assertEquals(List.of("y 550 5.7.1 Not allowed|"), replies());
    }

    /**
     * The length field is the data length plus 1 for the command byte, so 'B' with "body" gives a
     * length of 5, then 'B', then the four bytes.
     */
    private static byte[] packet(char cmd, String data) {
        // ISO_8859_1 maps each char below 256 to one byte, so the octal escapes pass through as
        // the raw byte values.
        byte[] d = data.getBytes(StandardCharsets.ISO_8859_1);
        return ByteBuffer.allocate(5 + d.length).putInt(d.length + 1).put((byte) cmd).put(d).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    // "cmd data" per packet; NUL shown as '|', a 'b' packet as its length
    private List<String> replies() {
        ByteBuffer b = ByteBuffer.wrap(sent.toByteArray());
        List<String> list = new ArrayList<>();
        while (b.hasRemaining()) {
            // The length minus the command byte gives the data size.
            byte[] d = new byte[b.getInt() - 1];
            char cmd = (char) b.get();
            b.get(d);
            // Body packets are shown by their size only, since their content is all zero bytes.
            String text = cmd == 'b' ? "" + d.length : new String(d, StandardCharsets.ISO_8859_1).replace('\0', '|');
            // A packet without data shows only its command letter, for example "c".
            list.add(cmd + (d.length > 0 ? " " + text : ""));
        }
        return list;
    }
}
