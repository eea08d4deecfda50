/*
 * Represents the answer to one protocol step as an object that writes its own reply packet: five
 * constants built from one reply letter each, and custom statuses that carry SMTP reply text.
 */
package com.priritor.jilter;

import com.priritor.jilter.internal.JilterServerPacketUtil;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public abstract class JilterStatus {

    public static final JilterStatus SMFIS_CONTINUE = new SimpleJilterStatus('c');
    public static final JilterStatus SMFIS_REJECT = new SimpleJilterStatus('r');
    public static final JilterStatus SMFIS_DISCARD = new SimpleJilterStatus('d');
    public static final JilterStatus SMFIS_ACCEPT = new SimpleJilterStatus('a');
    public static final JilterStatus SMFIS_TEMPFAIL = new SimpleJilterStatus('t');

    public abstract void sendReplyPacket(WritableByteChannel writeChannel) throws IOException;

    /** A reply code status; several lines become a multi-line reply ("550-5.7.1 a\r\n550 5.7.1 b"). */
    public static JilterStatus makeCustomStatus(String rcode, String xcode, String[] lines) {
        StringBuilder text = new StringBuilder();

        // One line gives "451 4.3.0 busy" with no CRLF; an empty array gives empty text, sent as a
        // lone NUL.
        for (int i = 0; i < lines.length; i++) {
            boolean last = i == lines.length - 1;
            text.append(rcode).append(last ? ' ' : '-').append(xcode).append(' ').append(lines[i]).append(last ? "" : "\r\n");
        }

        return new JilterStatus() {
            @Override
            public void sendReplyPacket(WritableByteChannel writeChannel) throws IOException {
                // The text is built once; each send writes it NUL-ended as a 'y' packet.
                JilterServerPacketUtil.sendPacket(writeChannel, 'y', JilterServerPacketUtil.nulTerminated(text.toString()));
            }
        };
    }
}
