/*
 * Starts the real milter through Entry.main in a daemon thread per test and talks to it with
 * MilterTestClient. One test checks negotiation and the replies to two messages on one connection;
 * the other checks that a connection beyond a one-thread pool with a one-place queue is closed.
 * cmds turns reply packets into a string of command letters for compact asserts.
 */
package msh.pm.milter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.EOFException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EntryTest {

    @Test
    void milterAnswersTwoMessagesOnOneConnection() throws Exception {
        int port = startMilter();

        try (MilterTestClient client = new MilterTestClient(port)) {
            // version 2, actions 31, every step wanted
            assertArrayEquals(ByteBuffer.allocate(12).putInt(2).putInt(31).putInt(0).array(), client.negotiate().data());
            // Connect and HELO each get one 'c' reply.
            assertEquals("cc", cmds(client.connectHelo("mx.example.com")));

            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("From", "a@example.com");
            headers.put("Subject", "Hello");
            // A 10000-byte body for Q1 against a short one for Q2; both get the same eight
            // replies, so body size and the earlier message on the connection do not change the
            // answers.
            byte[] body = new byte[10000];
            Arrays.fill(body, (byte) 'x');

            List<String> rcpts = List.of("<b@example.com>", "<c@example.com>");
            assertEquals("cccccccc", cmds(client.message("Q1", "<a@example.com>", rcpts, headers, body)));
            assertEquals("cccccccc", cmds(client.message("Q2", "<a@example.com>", rcpts, headers, "short".getBytes())));
        }
    }

    @Test
    void connectionPastAFullQueueIsClosed() throws Exception {
        int port = startMilter("-pool-size", "1", "-queue-size", "1");

        // the first connection takes the one thread, the second the one queue place
        try (MilterTestClient busy = new MilterTestClient(port); MilterTestClient queued = new MilterTestClient(port);
             MilterTestClient rejected = new MilterTestClient(port)) {
            // The third connection finds no thread or queue place left, so reading from it hits
            // end of stream.
            assertThrows(EOFException.class, rejected::read);
        }
    }

    /** Starts the milter on a free port in a fresh install folder; the port. */
    private static int startMilter(String... more) throws Exception {
        // A fresh folder per start, so runs share no files.
        System.setProperty("installdir", Files.createTempDirectory("msh").toString());
        int port;
        // Binding port 0 finds a free port, which is released before the milter takes it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> args = new ArrayList<>(List.of("-milter-port", "" + port, "-settings-port-in", "1"));
        args.addAll(List.of(more));
        Thread t = new Thread(() -> Entry.main(args.toArray(String[]::new)));
        t.setDaemon(true);
        t.start();
        return port;
    }

    private static String cmds(List<MilterTestClient.Packet> packets) {
        // Each packet contributes its command character, e.g. four continue replies become "cccc".
        return packets.stream().map(p -> "" + p.cmd()).collect(Collectors.joining());
    }
}
