/*
 * Accepts milter connections on a local TCP port and runs each one on a bounded thread pool. The
 * constructor binds the socket, so a busy port fails there. run then loops forever on a blocking
 * accept, wraps each connection in a MilterDataReceiver driving a JilterProcessor over a fresh
 * handler from getHandler, and submits it. After each submission the pool and queue figures go to
 * the context's IMilterStats, if one is registered.
 */
package msh.app.milter;

import com.priritor.jilter.JilterHandler;
import com.priritor.jilter.JilterProcessor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import msh.app.milter.iface.IMilterStats;
import msh.lib.base.iface.IContext;

import org.apache.commons.io.IOUtils;

@Slf4j
public abstract class MilterHandlerFactory implements Runnable {
    private final IContext ctx;
    private ServerSocketChannel socketChannel = null;
    private int poolSize;
    private int queueSize;

    public MilterHandlerFactory(IContext ctx, int localPort, int poolSize, int queueSize) throws IOException {
        this.ctx = ctx;
        this.poolSize = poolSize;
        this.queueSize = queueSize;

        // Checked before the channel is opened, so a null context leaves no bound port behind.
        if (this.ctx == null) {
            throw new UnsupportedOperationException("PROVIDE VALID ICONTEXT!");
        }

        SocketAddress address = new InetSocketAddress(localPort);
        socketChannel = ServerSocketChannel.open();
        socketChannel.configureBlocking(true);
        socketChannel.socket().bind(address);
    }

    @Override
    public void run() {
        try {

            // Example: poolSize 10 gives at most 10 threads and a core of 5, poolSize 3 gives 3
            // and 1, and zero or negative falls back to 1 and 1. The executor fills core threads
            // first, then the queue, and only grows past the core once the queue is full.
            int maxPoolSize = poolSize > 0 ? poolSize : 1;
            int corePoolSize = maxPoolSize > 1 ? maxPoolSize / 2 : 1;

            // A queueSize of zero or less makes this constructor throw, which ends run through the
            // outer catch before any connection is accepted.
            ArrayBlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<>(queueSize);
            ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                1L, TimeUnit.MINUTES, blockingQueue, (rejectedTask, pool) -> {
                    log.warn("Message skipped from milter processing, no space in queue.");
                    // Closed at once, so the MTA does not wait on a connection nobody serves.
                    IOUtils.closeQuietly(((MilterDataReceiver) rejectedTask).getSocketChannel());
                });

            IMilterStats milterStats = ctx.get(IMilterStats.class);

            while (true) {

                try {
                    SocketChannel connection = socketChannel.accept();
                    JilterProcessor jilterProcessor = new JilterProcessor(getHandler());
                    MilterDataReceiver milterDataReceiver = new MilterDataReceiver(connection, jilterProcessor);
                    executor.execute(milterDataReceiver);

                    if (milterStats != null) {
                        milterStats.setActiveCount(executor.getActiveCount());
                        milterStats.setCompletedTaskCount(executor.getCompletedTaskCount());
                        milterStats.setCorePoolSize(executor.getCorePoolSize());
                        milterStats.setLargestPoolSize(executor.getLargestPoolSize());
                        milterStats.setMaximumPoolSize(executor.getMaximumPoolSize());
                        milterStats.setPoolSize(executor.getPoolSize());
                        milterStats.setTaskCount(executor.getTaskCount());

                        milterStats.setCurrentQueueSize(blockingQueue.size());
                        milterStats.setMaximumQueueSize(queueSize);

                        milterStats.flush();
                    }
                } catch (Exception ex) {
                    log.error(ex.getMessage(), ex);
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    protected abstract JilterHandler getHandler();
}
