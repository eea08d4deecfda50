/*
 * Serves one milter connection on its own thread. It passes the buffered socket bytes to the
 * processor, reads more, and repeats until the processor returns false, the peer closes or an
 * exception occurs. Both the processor and the socket are then closed.
 */
package msh.app.milter;

import com.priritor.jilter.JilterProcessor;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import msh.lib.base.helpers.MiscHelper;

import org.apache.commons.io.IOUtils;

@RequiredArgsConstructor
public class MilterDataReceiver implements Runnable {

    @Getter
    private final SocketChannel socketChannel;
    private final JilterProcessor jilterProcessor;

    @Override
    public void run() {
        try {
            socketChannel.configureBlocking(true);

            ByteBuffer dataBuffer = ByteBuffer.allocateDirect(4096);

            // On the first pass the flipped buffer is empty, so the processor is called once
            // before any read.
            do {
                if (!jilterProcessor.process(socketChannel, dataBuffer.flip())) {
                    break;
                }

                // compact keeps the bytes the processor left unconsumed at the front, so the next
                // read appends to a partial packet.
                dataBuffer.compact();
            } while (socketChannel.read(dataBuffer) != -1);
        } catch (final Exception exc) {
            // errors end the session quietly; cleanup happens below
        } finally {
            MiscHelper.executeQuietly(jilterProcessor::close);
            IOUtils.closeQuietly(socketChannel);
        }
    }

}
