/*
 * Holds one process-wide thread pool that runs metric tasks off the caller's thread; the holder
 * class builds it the first time getInstance runs.
 */
package com.amazon.weblab.mobile.metrics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MobileWeblabMetricExecutor {

    private ExecutorService executorService;

    private MobileWeblabMetricExecutor() {
        // No core threads and at most four; an idle thread ends after 5000 ms, and waiting tasks
        // sit in an unbounded queue.
        executorService = new ThreadPoolExecutor(0, 4, 5000L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * @return The singleton instance.
     */
    public static MobileWeblabMetricExecutor getInstance() {
        return ExecutorHolder.INSTANCE;
    }

    private static class ExecutorHolder {
        private static final MobileWeblabMetricExecutor INSTANCE = new MobileWeblabMetricExecutor();
    }

    /**
     * @return the executorService
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }
}
