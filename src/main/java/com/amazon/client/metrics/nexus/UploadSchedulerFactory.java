package com.amazon.client.metrics.nexus;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public final class UploadSchedulerFactory {

    /**
     * Creates an alarm based UploadScheduler
     *
     * @param config SchedulerConfiguration setting the aspects of the scheduler
     * @return UploadScheduler
     */
    public static UploadScheduler createAlarmUploadScheduler(AlarmUploadSchedulerConfig config) {
        return new AlarmUploadScheduler(config);
    }

    /**
     * Gets the JobScheduler persistence scheduler for supported platforms
     *
     * @param config SchedulerConfiguration setting the aspects of the scheduler
     * @return UploadScheduler or null if the api level is not supported
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static UploadScheduler createJobSchedulerUploadScheduler(
            JobUploadSchedulerConfig config) {
        // JobUploadScheduler requires API 24; on older platforms callers get null and must fall
        // back to the alarm scheduler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.w(Constants.TAG, String.format(Locale.US, "Tried to create JobSchedulerUploadScheduler on "
                            + "unsuported API level (%d). Level 24 required.",
                    Build.VERSION_CODES.N));

            return null;
        }

        return new JobUploadScheduler(config);
    }
}
