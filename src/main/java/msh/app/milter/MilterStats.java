/*
 * Holds the latest thread-pool and queue figures and writes them as a small text file in a log
 * directory. The setters only store values. flush creates the directory if needed and rewrites the
 * file unless it was modified less than one flush interval ago, so frequent calls cost little.
 */
package msh.app.milter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import msh.app.milter.iface.IMilterStats;

public class MilterStats implements IMilterStats {
    private final String dirPathLogs;
    private final String STATS_FILE_NAME = "milter.stats";
    /**
     * Default interval of one minute, in milliseconds. The two-argument constructor replaces it,
     * so 30 seconds becomes 30000.
     */
    private int flushInterval = (int)TimeUnit.MINUTES.toMillis(1);

    /**
     * Snapshot fields, overwritten on each setter call and read only by flush.
     */
    private int activeCount;
    private long completedTaskCount;
    private int corePoolSize;
    private int largestPoolSize;
    private int maximumPoolSize;
    private int poolSize;
    private long taskCount;
    private int currentQueueSize;
    private int maximumQueueSize;

    public MilterStats(String dirPathLogs) {
        this.dirPathLogs = dirPathLogs;
    }

    public MilterStats(String dirPathLogs, int statsUpdateSec) {
        this(dirPathLogs);
        this.flushInterval = (int)TimeUnit.SECONDS.toMillis(statsUpdateSec);
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public void setCompletedTaskCount(long completedTaskCount) {
        this.completedTaskCount = completedTaskCount;
    }

    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public void setLargestPoolSize(int largestPoolSize) {
        this.largestPoolSize = largestPoolSize;
    }

    public void setMaximumPoolSize(int maximumPoolSize) {
        this.maximumPoolSize = maximumPoolSize;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public void setTaskCount(long taskCount) {
        this.taskCount = taskCount;
    }

    @Override
    public void setCurrentQueueSize(int currentQueueSize) {
        this.currentQueueSize = currentQueueSize;
    }

    @Override
    public void setMaximumQueueSize(int maximumQueueSize) {
        this.maximumQueueSize = maximumQueueSize;
    }

    public void flush() {

        File logDir = new File(dirPathLogs);

        // If the directory is missing and cannot be created, nothing is written.
        if (!logDir.exists() && !logDir.mkdirs()) {
            return;
        }

        final File statsFile = Paths.get(dirPathLogs, STATS_FILE_NAME).toFile();

        // Example: with a 60000 ms interval and the file last written at time T, a call at T+40 s
        // returns early and one at T+65 s rewrites it. A file that does not exist yet is always
        // written.
        if (statsFile.exists()) {
            long lastModified = statsFile.lastModified();
            long currentTime = System.currentTimeMillis();

            if (currentTime < lastModified + flushInterval) {
                return;
            }
        }

        // FileWriter without append truncates the file, so it holds one snapshot with one "Name:
        // value" line per field.
        try (FileWriter fileWriter = new FileWriter(statsFile)) {
            StringBuffer sb = new StringBuffer();
            sb.append("ActiveCount: " + activeCount); sb.append("\n");
            sb.append("PoolSize: " + poolSize); sb.append("\n");
            sb.append("CorePoolSize: " + corePoolSize); sb.append("\n");
            sb.append("LargestPoolSize: " + largestPoolSize); sb.append("\n");
            sb.append("MaximumPoolSize: " + maximumPoolSize); sb.append("\n");
            sb.append("TaskCount: " + taskCount); sb.append("\n");
            sb.append("CompletedTaskCount: " + completedTaskCount); sb.append("\n");
            sb.append("CurrentQueueSize: " + currentQueueSize); sb.append("\n");
            sb.append("MaximumQueueSize: " + maximumQueueSize); sb.append("\n");

            fileWriter.write(sb.toString());

        } catch (IOException e) { }
    }
}
