package com.amazon.mls.config.internal.sushi.uploader;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;
import com.amazon.mls.config.internal.core.metrics.InternalMetrics;
import com.amazon.mls.config.internal.core.weblab.MlsWeblabs;
import com.amazon.mls.config.internal.sushi.SushiRecorder;

import java.io.File;

@TargetApi(Build.VERSION_CODES.N)
public class BackupUploaderService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        boolean wantsJobToRunInBackground = false;

        LogcatProxy.logForAutomation("MLS backup uploader job started");

        final String parentDir = jobParameters.getExtras().getString("PARENT_DIR");
        final String sourceGroup = jobParameters.getExtras().getString("SOURCE_GROUP");
        // getLong returns 0 when the key is absent, which the maxStorageBytes check below rejects.
        final long maxStorageBytes = jobParameters.getExtras().getLong("MAX_STORAGE_BYTES");
        final long schedulingTime = jobParameters.getExtras().getLong("SCHEDULING_TIME");
        final int jobId = jobParameters.getJobId();

        if (parentDir == null) {
            cancelJob(jobId, "Cannot execute backup upload because parentDir is null");
        } else if (sourceGroup == null) {
            cancelJob(jobId, "Cannot execute backup upload because sourceGroup is null");
        } else if (maxStorageBytes <= 0) {
            cancelJob(jobId, "Cannot execute backup upload because maxStorageBytes is <= 0");
        // Skip runs that start less than 30 minutes after the job was scheduled.
        } else if (SystemClock.elapsedRealtime() - schedulingTime < 1800000L) {
            // The job is not cancelled on this path, so it stays scheduled.
            LogcatProxy.logForAutomation("Not executing backup job because it was called to soon after it was scheduled");
        } else {
            wantsJobToRunInBackground = true;
            final Context androidContext = getApplicationContext();

            // Instantiate MlsWeblabs on the calling thread before the background thread starts
            MlsWeblabs.getInstance(androidContext);

            // JobService jobs run on the main thread. Put upload logic on a background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SushiRecorder sushiRecorder = SushiRecorder.getSushiRecorderInstance(new File(parentDir),
                                sourceGroup, maxStorageBytes, androidContext);
                        // If we don't have any more events to upload, cancel the job and allow the backup
                        // uploader to be scheduled again.
                        if (!sushiRecorder.hasEventsReadyForUpload()) {
                            LogcatProxy.log("Stopping MLS backup uploader because there are no more events to upload.");
                            // Cancelling clears the scheduled job so that the scheduler flag can
                            // safely be set to true again.
                            cancelJob(jobId);
                            BackupUploaderScheduler.setShouldScheduleBackupUploader(true);
                        } else {
                            sushiRecorder.upload();
                        }
                    } finally {
                        // Guarantee that jobFinished is always called
                        LogcatProxy.logForAutomation("MLS backup uploader upload finished");
                        // Don't ask for rescheduling.
                        jobFinished(jobParameters, false);
                    }
                }
            }).start();
        }

        return wantsJobToRunInBackground;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Only return true if you want to retry your job.  If we return true it will reschedule this job
        return false;
    }

    /**
     * Used for invalid job extras: logs the error, counts the failure, then cancels the job.
     */
    private void cancelJob(int jobId, String errorMessage) {
        LogcatProxy.log(LogLevel.ERROR, errorMessage);
        InternalMetrics.logCounter("sushi_backup_uploader_illegal_argument_exception_e");
        cancelJob(jobId);
    }

    private void cancelJob(int jobId) {
        JobScheduler jobScheduler = (JobScheduler) this.getApplicationContext().
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(jobId);
        }
    }
}
