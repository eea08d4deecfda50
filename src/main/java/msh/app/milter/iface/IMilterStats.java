/*
 * Interface with one setter per thread-pool and queue figure, plus a flush method. Implementations
 * decide what flush does with the values that were set.
 */
package msh.app.milter.iface;

public interface IMilterStats {
    void setActiveCount(int activeCount);

    void setCompletedTaskCount(long completedTaskCount);

    void setCorePoolSize(int corePoolSize);

    void setLargestPoolSize(int largestPoolSize);

    void setMaximumPoolSize(int maximumPoolSize);

    void setPoolSize(int poolSize);

    void setTaskCount(long taskCount);

    void setCurrentQueueSize(int currentQueueSize);

    void setMaximumQueueSize(int maximumQueueSize);

    void flush();
}
