package msh.pm.milter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A small MTA side of the milter protocol for tests. */
public class MilterTestClient implements AutoCloseable {

    /** A packet: its command letter and its data. */
    public record Packet(char cmd, byte[] data) {
        /** The data as UTF-8 text, NUL bytes shown as '|'. */
        public String text() {
            return new String(data, StandardCharsets.UTF_8).replace('\0', '|');
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    /** Connects to 127.0.0.1:port, retrying for up to 30 s while the milter starts. */
    public MilterTestClient(int port) throws Exception {
        Socket s = null;
        // Up to 300 failed attempts 100 ms apart make the 30 s; the exception of attempt 300 is
        // rethrown.
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        socket = s;
        // A milter that stops answering fails the read after 20 s instead of hanging the test.
        socket.setSoTimeout(20000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** The strings in UTF-8, each ended with NUL. */
    public static byte[] z(String... strings) {
        // z("Mi", "Q1") gives "Mi\0Q1\0": the last string is NUL-ended too, as the protocol
        // expects.
        return (String.join("\0", strings) + "\0").getBytes(StandardCharsets.UTF_8);
    }

    /** Sends one packet. */
    public void send(char cmd, byte[] data) throws IOException {
        // The length counts the command byte as well, so empty data is sent as length 1; read()
        // subtracts it again.
        out.writeInt(data.length + 1);
        // Only the low byte of cmd is written, so commands must be single-byte ASCII letters.
        out.write(cmd);
        out.write(data);
        out.flush();
    }

    /** Reads one packet. */
    public Packet read() throws IOException {
        byte[] data = new byte[in.readInt() - 1];
        char cmd = (char) in.readByte();
        in.readFully(data);
        return new Packet(cmd, data);
    }

    /** Sends one packet and reads one reply. */
    public Packet call(char cmd, byte[] data) throws IOException {
        send(cmd, data);
        return read();
    }

    /** Option negotiation offering version 6, all actions and all protocol flags; the 'O' reply. */
    public Packet negotiate() throws IOException {
        // Three big-endian ints: version, action mask, protocol flags mask.
        return call('O', ByteBuffer.allocate(12).putInt(6).putInt(0x3F).putInt(0x7F).array());
    }

    /** Connect (localhost, 127.0.0.1 port 25) and helo; their two replies. */
    public List<Packet> connectHelo(String helo) throws IOException {
        byte[] host = z("localhost");
        byte[] addr = z("127.0.0.1");
        // Host NUL-ended, family '4', port as a big-endian short, address NUL-ended; the 3 is the
        // family byte plus the two port bytes.
        ByteBuffer c = ByteBuffer.allocate(host.length + 3 + addr.length).put(host).put((byte) '4').putShort((short) 25).put(addr);
        return List.of(call('C', c.array()), call('H', z(helo)));
    }

    /** One message (macro i = queueId, mail, rcpts, headers, eoh, body in one chunk, eom); every reply, the final status last. */
    public List<Packet> message(String queueId, String from, List<String> rcpts, Map<String, String> headers, byte[] body) throws IOException {
        List<Packet> replies = new ArrayList<>();
        // The milter sends no reply to a macro packet, so nothing is read here.
        send('D', z("Mi", queueId));
        replies.add(call('M', z(from)));
        for (String rcpt : rcpts) {
            replies.add(call('R', z(rcpt)));
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            replies.add(call('L', z(h.getKey(), h.getValue())));
        }
        replies.add(call('N', new byte[0]));
        replies.add(call('B', body));
        Packet p = call('E', new byte[0]);
        replies.add(p);
        // Replies with these letters come before the final status, so reading goes on until a
        // letter outside the set.
        while ("hm+-bp".indexOf(p.cmd()) >= 0) {
            replies.add(p = read());
        }
        return replies;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
