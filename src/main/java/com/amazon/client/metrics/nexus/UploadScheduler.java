/*
 * Defines the shared flow for making sure a producer's uploads are scheduled. configure asks the
 * subclass whether the producer is already scheduled with mConfig; if not, it cancels any earlier
 * schedule and then creates a new one, in that order.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;
import android.util.Log;

/**
 * Base class for any mechanism that can schedule a persist and upload of information at
 * determined time
 */
public abstract class UploadScheduler {

    protected SchedulerConfig mConfig;

    public UploadScheduler(SchedulerConfig schedulerConfig) {
        mConfig = schedulerConfig;
    }

    synchronized void configure(Context context, String producerId) {
        if (!isScheduled(context, producerId, mConfig)) {
            // Cancelling before scheduling keeps a producer from being left under both its old and
            // new schedules.
            cancelPreviousSchedule(context, producerId);
            schedule(context, producerId);
        } else {
            Log.i(Constants.TAG, "Upload scheduler already correctly configured for " + producerId);
        }
    }

    protected abstract boolean isScheduled(Context context, String producerId,
                                           SchedulerConfig config);

    protected abstract void cancelPreviousSchedule(Context context, String producerId);

    protected abstract void schedule(Context context, String producerId);
}
