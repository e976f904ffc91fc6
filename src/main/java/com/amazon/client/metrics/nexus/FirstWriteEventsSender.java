/*
 * Starts one early upload per scheduler config. The first time a config is queued, a task is
 * posted with a 30-second delay on the caller's looper, or on the main looper when the thread has
 * none. When that task runs, it starts a new background thread that asks the EventsUploader to
 * send events for every producer id the scheduler reports, as a startup upload. The set of configs
 * already seen belongs to this instance and is thread-safe.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for uploading events soon after a new scheduler is created.
 */
class FirstWriteEventsSender {
    private static final String TAG = FirstWriteEventsSender.class.getName();
    /**
     * 30 seconds expressed in milliseconds: 30000.
     */
    private static final long DELAY_PERIOD = TimeUnit.MILLISECONDS.convert(30L,
            TimeUnit.SECONDS);

    /**
     * Membership decides the once-per-config rule through SchedulerConfig equality; entries stay
     * for the life of this instance.
     */
    protected Set<SchedulerConfig> sSchedulesAlreadyAdded =
            Collections.synchronizedSet(new HashSet<SchedulerConfig>());
    private final Context mContext;

    public FirstWriteEventsSender(Context context, NexusWeblabs weblabManager) {
        mContext = context;
    }

    protected EventsUploader getEventsUploaderObject() {
        return ComponentSingleton.getInstance(this.mContext).eventsUploader();
    }

    /**
     * Queues a delayed startup upload, once per scheduler config.
     */
    void queueStartupEventsSender(final SharedMultipleProducerIdScheduler<?> scheduler) {
        final SchedulerConfig config = scheduler.getSchedulerConfig();
        // Set.add returns false for a config already present; on the synchronized set, two
        // concurrent callers with equal configs queue only one task.
        if (sSchedulesAlreadyAdded.add(config)) {
            queueUploadtask(scheduler);
        }
    }

    private void queueUploadtask(SharedMultipleProducerIdScheduler<?> scheduler) {
        final Handler handler = new Handler(getLooperWhereToPost());

        // The runnable runs on the chosen looper's thread after the delay; the upload itself is
        // then moved to its own thread.
        handler.postDelayed(getUploadTask(scheduler), DELAY_PERIOD);
    }

    private Runnable getUploadTask(final SharedMultipleProducerIdScheduler<?> sharedMultipleProducerIdScheduler) {
        return new Runnable() {
            @Override
            public void run() {
                startUpload(sharedMultipleProducerIdScheduler);
            }
        };
    }

    private void startUpload(final SharedMultipleProducerIdScheduler<?> sharedMultipleProducerIdScheduler) {
        // Send the events on a separate background thread
        final Thread sendEventsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final EventsUploader uploader = getEventsUploaderObject();
                Set<String> producerIdList = sharedMultipleProducerIdScheduler.getAllProducerIds(mContext);
                for (String producerId: producerIdList) {
                    // Each producer id gets its own call, with the wifi-only flag read from the
                    // scheduler's config.
                    uploader.sendEvents(producerId,
                            sharedMultipleProducerIdScheduler.getSchedulerConfig().isRequireWifiOnlyUpload(),
                            EventsUploader.UploadType.STARTUP_UPLOAD,
                            sharedMultipleProducerIdScheduler);
                }
            }
        });

        sendEventsThread.start();
    }

    private Looper getLooperWhereToPost() {
        Looper result = Looper.myLooper();
        // A thread without a looper, such as a plain worker thread, falls back to the app's main
        // looper.
        if (result == null) {
            result = mContext.getMainLooper();

            Log.w(TAG, "Used the main looper to post the scheduler");
        } else {
            Log.w(TAG, "Use");
        }
        return result;
    }

}
