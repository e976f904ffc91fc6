/*
 * Runs Runnables either on the Android main thread, through a Handler built on the main Looper, or
 * on one static fixed-size thread pool created when the class loads. A failure while posting in
 * runOnUIThread and a null runnable in runOnBGThread are logged instead of thrown.
 */
package com.amazon.multimodal.smarthome.commons.utils;

import android.os.Handler;
import android.os.Looper;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for thread pool and main thread handlers
 */
public class CommonUtils {
    private static final SHLogger logger = new SHLogger("MULTIMODALCOMMONS", CommonUtils.class.getSimpleName());

    /**
     * Read once at class load; on a 4-processor device THREAD_POOL_SIZE becomes 16.
     */
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final int THREAD_POOL_SIZE = 4 * NUMBER_OF_CORES;
    /**
     * Core and maximum size are equal and the deque is unbounded, so the pool never grows past
     * THREAD_POOL_SIZE and extra tasks wait in the queue. The one-second keep-alive only affects
     * threads above the core size, so idle core threads stay alive.
     */
    private static ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE,
                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                    new LinkedBlockingDeque<Runnable>());

    /**
     * Executes the runnable on UI thread.
     */
    public static void runOnUIThread(Runnable runnable) {
        final String methodName = "runOnUIThread";

        try {
            Looper mainLooper = Looper.getMainLooper();
            // A new Handler is built on each call; post only queues the runnable, so it runs later
            // on the main thread, after this method returns.
            Handler handler = new Handler(mainLooper);
            handler.post(runnable);
        } catch (Exception e) {
            logger.loge(methodName, "Exception executing callback on main thread" + e);
        }
    }

    /**
     * Executes runnable on any of the background threads
     */
    public static void runOnBGThread(Runnable runnable) {
        final String methodName = "runOnBGThread";
        // A null runnable is logged and dropped, so it never reaches the executor.
        if (runnable == null) {
            logger.loge(methodName, "Null runnable");
        } else {
            threadPoolExecutor.execute(runnable);
        }
    }

    /**
     * Gets the core number of threads in the thread pool.
     */
    public static int getThreadPoolSize() {
        // Equals THREAD_POOL_SIZE, since nothing here resizes the pool.
        return threadPoolExecutor.getCorePoolSize();
    }
}
