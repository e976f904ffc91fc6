/*
 * Runs as the Android job that uploads events for every producer registered on a shared job
 * schedule. It rebuilds the scheduler from the config string in the job extras and skips runs that
 * come sooner than the configured interval after scheduling. It then hands the uploads to a
 * background executor and calls jobFinished when they end.
 */
package com.amazon.client.metrics.nexus;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.client.metrics.nexus.utils.TestUtils;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.N)
public class UploadJobService extends JobService {

    EventsUploader mEventsUploader;
    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, uploads run one job at a time
     * on at most one worker thread, which ends after 30 idle seconds.
     */
    protected Executor mExecutorService = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.i(Constants.TAG, "UploadJobService: onStartJob");
        final long schedulingTime = jobParameters.getExtras().getLong("SCHEDULING_TIME");
        String config = jobParameters.getExtras().getString("EXTRA_CONFIG");
        final JobUploadScheduler jobUploadScheduler = getUploadScheduler(config);

        final JobUploadSchedulerConfig schedulerConfig =
                (JobUploadSchedulerConfig) jobUploadScheduler.getSchedulerConfig();

        // A config string that cannot be parsed finishes the job and also cancels its id, so it
        // does not run again.
        if (schedulerConfig == null) {
            jobFinished(jobParameters, false);
            cancelCurrentJob(jobParameters.getJobId());
            return false;
        }

        final TestUtils testUtils = new TestUtils(getApplicationContext());

        long minDelayToFirstUploadMillis;
        if (testUtils.isUnderTest()) {
            minDelayToFirstUploadMillis = testUtils.getJobInfoPeriodMillis();
        } else {
            minDelayToFirstUploadMillis = schedulerConfig.getIntervalSeconds() * 1000;
        }

        long now = getElapsedRealtime();
        // For example, with a 1800-second interval the minimum is 1,800,000 ms; a run 600,000 ms
        // after scheduling finishes at once without uploading.
        if (now - schedulingTime < minDelayToFirstUploadMillis) {
            jobFinished(jobParameters, false);
            return false;
        }

        //Get all registered producerIds
        final Set<String> producerIds = jobUploadScheduler.getAllProducerIds(
                UploadJobService.this.getApplicationContext());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    initDependency();

                    for (String producerId : producerIds) {
                        mEventsUploader.sendEvents(producerId,
                                ((JobUploadSchedulerConfig) jobUploadScheduler.getSchedulerConfig())
                                        .isRequireWifiOnlyUpload(),
                                EventsUploader.UploadType.SCHEDULED_UPLOAD,
                                jobUploadScheduler);
                    }
                } finally {
                    jobFinished(jobParameters, false);
                }
            }
        };

        mExecutorService.execute(runnable);
        // Returning true tells the system that work continues on another thread until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(Constants.TAG, "UploadJobService: onStopJob");
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }

    /**
     * Synchronized and null-checked, so the component injects the uploader only once per service
     * instance.
     */
    protected synchronized void initDependency() {
        if (mEventsUploader == null) {
            EventComponent eventComponent = ComponentSingleton.getInstance(
                    UploadJobService.this.getApplicationContext());
            eventComponent.inject(this);
        }
    }

    protected JobUploadScheduler getUploadScheduler(String config) {
        return new JobUploadScheduler(config);
    }

    protected long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    protected void cancelCurrentJob(int jobId) {
        JobScheduler jobScheduler = (JobScheduler) getApplicationContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);
    }
}
