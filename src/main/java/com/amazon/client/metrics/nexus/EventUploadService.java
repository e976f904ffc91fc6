/*
 * Handles upload intents on the IntentService worker thread, one at a time, and hands each one to
 * the injected EventsUploader. A single-upload action sends events for the producer id carried in
 * the intent. A multi-upload action rebuilds an AlarmUploadScheduler from a config string and
 * sends for every producer id it reports. Dependencies are injected lazily on the first handled
 * intent, so mEventsUploader is null until then.
 */
package com.amazon.client.metrics.nexus;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.Set;

/**
 * Service for uploading the events.
 * This class doesn't include all upload logic. It is responsible to receive the intent and
 * delegate the intent handling to {@link EventsUploader}.
 * <p/>
 * As an {@link IntentService}, incoming intents are handled one by one. Every upload
 * intent carries the producerId inside it.
 */
@SuppressWarnings("FieldCanBeLocal")
public class EventUploadService extends IntentService {

    /**
     * Package-private so EventUploadService_MembersInjector can assign it directly; it stays null
     * until initDependencies runs.
     */
    EventsUploader mEventsUploader;
    /**
     * Keeps injection to once per service instance across the intents it handles.
     */
    private boolean mIsInitialized = false;

    public EventUploadService() {
        // The string passed to super names the IntentService worker thread.
        super("EventUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Injection runs before the null check, so even a null intent triggers the first
        // injection.
        initDependencies();

        if (intent == null) {
            Log.d(Constants.TAG, "Received intent is null");
            return;
        }

        if ("com.amazon.client.metrics.nexus.action.UPLOAD_EVENTS".equals(intent.getAction())) {
            // Get the producerID from the intent extras
            final String producerID = intent.getStringExtra("EXTRA_PRODUCER_ID");
            // Only an int extra equal to 1 enables Wi-Fi-only upload; a missing extra defaults to
            // 0, and a value such as 2 also yields false.
            final boolean wifiOnlyUpload = intent.getIntExtra("WIFI_ONLY_UPLOAD_CONFIG", 0) == 1;
            final boolean isForcedUpload = intent.getBooleanExtra("FORCED_UPLOAD", false);
            // A missing FORCED_UPLOAD extra counts as a scheduled upload, which cancels the
            // producer's old alarm; forced uploads leave that alarm alone.
            if (!isForcedUpload) {
                AlarmUploadScheduler.cancelOldAlarm(getApplicationContext(), producerID);
            }
            // The producer id is passed as read and can be null if the extra is absent. No
            // scheduler is given for single uploads, unlike the multi-upload branch.
            mEventsUploader.sendEvents(
                    producerID,
                    wifiOnlyUpload,
                    isForcedUpload ? EventsUploader.UploadType.FORCED_UPLOAD : EventsUploader.UploadType.SCHEDULED_UPLOAD,
                    null);
        } else if ("com.amazon.client.metrics.nexus.action.MULTI_UPLOAD_EVENTS".equals(intent.getAction())) {
            // The multi-upload branch depends on this config string to build the scheduler;
            // without it, nothing is sent.
            final String configAsString = intent.getStringExtra("EXTRA_CONFIG");
            if (configAsString == null) {
                Log.e(Constants.TAG, "AlarmUploadSchedulerConfig is missing");
            } else {
                final AlarmUploadScheduler alarmUploadScheduler = new AlarmUploadScheduler(configAsString);
                // If the scheduler reports no producer ids, the loop below sends nothing.
                final Set<String> producerIds = alarmUploadScheduler.getAllProducerIds(getApplicationContext());
                final AlarmUploadSchedulerConfig alarmUploadSchedulerConfig = alarmUploadScheduler.getSchedulerConfig();
                for (final String producerId : producerIds) {
                    // Each producer is sent as a scheduled upload with the same Wi-Fi setting from
                    // the shared config, and the scheduler itself is passed along.
                    mEventsUploader.sendEvents(
                            producerId,
                            alarmUploadSchedulerConfig.isRequireWifiOnlyUpload(),
                            EventsUploader.UploadType.SCHEDULED_UPLOAD,
                            alarmUploadScheduler);
                }
            }
        } else {
            Log.w(Constants.TAG, "Unrecognized Intent action: " + intent.getAction());
        }
    }

    /**
     * ComponentSingleton supplies the shared EventComponent, whose inject call fills
     * mEventsUploader. The flag is set only after inject returns, so a failed injection is retried
     * on the next intent.
     */
    void initDependencies() {
        if (!mIsInitialized) {
            final EventComponent eventComponent = ComponentSingleton.getInstance(this);
            eventComponent.inject(this);
            mIsInitialized = true;
        }
    }
}
