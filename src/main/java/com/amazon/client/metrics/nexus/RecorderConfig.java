/*
 * Holds the application context, producer id and upload scheduler for one recorder. The builder
 * stores the application context of whatever context it is given, and build picks the scheduler
 * using the upload interval from UploadConfiguration, with no Wi-Fi, idle or charging requirement.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

/**
 * What a recorder writes for: the app, the producer of the events, and the scheduler that
 * uploads them (the job scheduler where the platform has it, else an alarm).
 */
public final class RecorderConfig {
    private final Context mContext;
    private final String mProducerId;
    private final UploadScheduler mUploadScheduler;

    private RecorderConfig(Builder builder) {
        mContext = builder.mContext;
        mProducerId = builder.mProducerId;
        // The same interval is used for whichever scheduler is chosen.
        final long intervalSeconds = new UploadConfiguration().getUploadIntervalSeconds();
        final UploadScheduler jobScheduler = UploadSchedulerFactory.createJobSchedulerUploadScheduler(
                new JobUploadSchedulerConfig(intervalSeconds, false, false, false));
        // The job scheduler is used when the factory returns one; a null result falls back to an
        // alarm scheduler with the same interval and no Wi-Fi requirement.
        mUploadScheduler = jobScheduler != null ? jobScheduler
                : UploadSchedulerFactory.createAlarmUploadScheduler(
                        new AlarmUploadSchedulerConfig(intervalSeconds, false));
    }

    public static Builder newBuilder(Context context, String producerId) {
        return new Builder(context, producerId);
    }

    Context getContext() {
        return mContext;
    }

    String getProducerId() {
        return mProducerId;
    }

    UploadScheduler getUploadScheduler() {
        return mUploadScheduler;
    }

    public static final class Builder {
        private final Context mContext;
        private final String mProducerId;

        private Builder(Context context, String producerId) {
            // Keeping only the application context means a short-lived context such as an activity
            // is not held by the config.
            mContext = context.getApplicationContext();
            mProducerId = producerId;
        }

        public RecorderConfig build() {
            return new RecorderConfig(this);
        }
    }
}
