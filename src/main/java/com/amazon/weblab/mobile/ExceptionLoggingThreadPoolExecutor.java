/*
 * Extends a standard thread pool so that task failures are not lost silently. After each task, the
 * pool inspects the throwable passed in or, for tasks wrapped by submit, the outcome held in the
 * completed future. When it finds an error with a message, it writes it to logcat and reports it
 * as a WeblabExecutorError metric tagged with the client id given at construction.
 */
package com.amazon.weblab.mobile;

import android.util.Log;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor that logs exceptions thrown by its tasks and emits an error metric for them.
 */
class ExceptionLoggingThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * Client id attached to every error metric this executor reports.
     */
    private final String mClientId;

    public ExceptionLoggingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, 
            TimeUnit unit, BlockingQueue<Runnable> workQueue, String clientId) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        mClientId = clientId;
    }

    /**
     * Method invoked upon completion of execution of the given Runnable.
     * This method is invoked by the thread that executed the task. 
     * If non-null, the Throwable is the uncaught RuntimeException or Error 
     * that caused execution to terminate abruptly. 
     *
     * For submitted futures, the exception is extracted from the completed future.
     * Errors are written to logcat with tag MobileWeblabAndroidClient and logged
     * as an error metric.
     *
     * @param r the runnable that has completed
     * @param t the exception that caused termination, or null if execution completed normally
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Stays null unless an error with a non-null message is found, and only then is anything
        // logged or reported.
        String extractedExceptionMessage = null;

        if (t != null) {
            extractedExceptionMessage = t.getMessage();
        }
        else if (r instanceof Future<?>) {
            Future<?> submitted = (Future<?>) r;

            // Tasks from submit capture their exceptions inside the future, so t is null for them
            // and the outcome must be read here; the isDone check keeps get from blocking the pool
            // thread.
            if (submitted.isDone() && !submitted.isCancelled()) {
                try {
                    submitted.get();
                } catch (CancellationException ce) {
                    t = ce;
                    extractedExceptionMessage = t.getMessage();

                } catch (InterruptedException e) {
                    // ignore/reset
                    Thread.currentThread().interrupt(); 

                } catch (ExecutionException ee) {
                    t = ee.getCause();

                    // Only unchecked causes are reported; a checked cause sets t but leaves the
                    // message null, so nothing is logged for it.
                    if (t instanceof RuntimeException || t instanceof Error) {
                        extractedExceptionMessage = t.getMessage();
                    }
                }
            }
        }
        if (extractedExceptionMessage != null) {
            // For an IllegalStateException with message boom, this yields IllegalStateException
            // message: boom.
            String cause = t.getClass().getSimpleName() + " message: " + extractedExceptionMessage;
            String errorLogCat = cause;
            Log.e("MobileWeblabAndroidClient", errorLogCat);
            MobileWeblabMetricTask.logErrorMetric("WeblabExecutorError", cause, mClientId);
        }
    }
}
