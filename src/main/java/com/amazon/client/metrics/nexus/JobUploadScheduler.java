/*
 * Schedules periodic upload jobs with Android's JobScheduler, run by UploadJobService. The job id
 * is the config's hashCode, so the activity check, cancellation and scheduling all key on the same
 * number. A pending job counts as scheduled only if its extras hold EXTRA_CONFIG. startSchedule
 * stores the serialized config and the scheduling time in the extras, sets the network, idle and
 * charging constraints from the config, and makes the period the configured interval plus a random
 * wait of up to one hour, unless a test override supplies the period.
 */
package com.amazon.client.metrics.nexus;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.client.metrics.nexus.utils.TestUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Job Scheduler implementation of SharedMultipleProducerIdScheduler. Schedules upload using Android's JobService
 */
@TargetApi(24)
class JobUploadScheduler extends
        SharedMultipleProducerIdScheduler<JobUploadSchedulerConfig> {

    public JobUploadScheduler(JobUploadSchedulerConfig config) {
        super(config, JobUploadSchedulerConfig.class);
        mConfig = config;
    }

    /**
     * Constructor for deserialization
     */
    public JobUploadScheduler(String jsonSchedulerConfig) {
        // Rebuilds the scheduler from a serialized config string; parsing is done by the
        // superclass.
        super(jsonSchedulerConfig, JobUploadSchedulerConfig.class);
    }

    @Override
    protected boolean isSchedulerActive(Context context, JobUploadSchedulerConfig currentSchedulerConfig) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Looks up the pending job whose id equals the config's hashCode.
        return isScheduled(jobScheduler, currentSchedulerConfig.hashCode());
    }

    @Override
    protected void cancelScheduler(Context context, JobUploadSchedulerConfig previousSchedulerConfig) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels only when a matching pending job that carries EXTRA_CONFIG is found.
        if (isSchedulerActive(context, previousSchedulerConfig)) {
            int jobId = previousSchedulerConfig.hashCode();
            jobScheduler.cancel(jobId);
        }
    }

    @Override
    protected void startSchedule(Context context, JobUploadSchedulerConfig currentSchedulerConfig) {
        // Below API 24 the call only logs a warning and nothing is scheduled.
        if (Build.VERSION.SDK_INT < 24) {
            Log.w(Constants.TAG, String.format(Locale.US, "Tried to configure " +
                    "JobSchedulerUploadScheduler on unsupported API level (%d). Level 24 required.",
                    Build.VERSION.SDK_INT));

        } else {
            final JobScheduler jobScheduler = (JobScheduler) context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            final ComponentName uploadJobServiceComponentName = new ComponentName(context.getApplicationContext(),
                    UploadJobService.class);
            final PersistableBundle extras = new PersistableBundle();
            // isScheduled treats a pending job without this key as not scheduled.
            extras.putString("EXTRA_CONFIG", getSchedulerConfigAsString());
            // save the scheduling time
            extras.putLong("SCHEDULING_TIME", SystemClock.elapsedRealtime());

            // Add a random wait to make sure all scheduled jobs do not run at the same time
            // generate a random wait time between 0 and 1 hour.
            long randomSchedulingWaitMillis = new Random().nextInt(3600000);

            // Period in ms is interval × 1000 plus a random value in [0, 3599999], e.g. 3600 s
            // with a draw of 1,200,000 gives 4,800,000 ms.
            long jobInfoPeriodPlusRandomWaitMillis = randomSchedulingWaitMillis + TimeUnit.MILLISECONDS.convert(
                    currentSchedulerConfig.getIntervalSeconds(), TimeUnit.SECONDS);
            /**
             * Check if we are under tests.
             * If true, test utils class will determine the period of the scheduled job
             */
            final TestUtils testUtils = new TestUtils(context);
            // Under test, the whole period, random part included, is replaced by the test value.
            if (testUtils.isUnderTest()) {
                jobInfoPeriodPlusRandomWaitMillis = testUtils.getJobInfoPeriodMillis();
            }
            // Reusing the hashCode id means scheduling again replaces any existing job with that
            // id.
            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(currentSchedulerConfig.hashCode(),
                    uploadJobServiceComponentName)
                    .setRequiredNetworkType(currentSchedulerConfig.getJobInfoNetworkType())
                    .setPeriodic(jobInfoPeriodPlusRandomWaitMillis)
                    .setRequiresDeviceIdle(currentSchedulerConfig.getRequireDeviceIdle())
                    .setRequiresCharging(currentSchedulerConfig.getRequireDeviceCharging())
                    .setExtras(extras);

            int result = jobScheduler.schedule(jobInfoBuilder.build());
            // Any result other than RESULT_SUCCESS is logged as a failure and not retried.
            if (result == JobScheduler.RESULT_SUCCESS) {
                Log.i(Constants.TAG, "Successfully scheduled upload job for producerId ");
            } else {
                Log.e(Constants.TAG, "Failed to schedule upload job, events may not be uploaded");
            }

        }
    }

    protected boolean isScheduled(final JobScheduler jobScheduler, final int jobId) {
        boolean isScheduled = false;
        final JobInfo job = getJobInfo(jobScheduler, jobId);
        // A job found by id that lacks EXTRA_CONFIG is reported as not scheduled.
        if (job != null && job.getExtras().containsKey("EXTRA_CONFIG")) {
            isScheduled = true;
        }
        return isScheduled;
    }

    protected JobInfo getJobInfo(final JobScheduler jobScheduler, final int jobId) {
        // Linear scan of this app's pending jobs; returns null when no job has the id.
        final List<JobInfo> mAllPendingJobs = jobScheduler.getAllPendingJobs();
        for (final JobInfo job : mAllPendingJobs) {
            if (jobId == job.getId()) {
                return job;
            }
        }
        return null;
    }
}
