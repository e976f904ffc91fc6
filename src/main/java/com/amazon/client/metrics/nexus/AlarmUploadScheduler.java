/*
 * Schedules metric uploads with AlarmManager. startSchedule sets an inexact repeating alarm whose
 * PendingIntent starts EventUploadService with the MULTI_UPLOAD_EVENTS action and the config as a
 * string. The pendingIntent helper builds that same intent for starting, checking and cancelling,
 * so all three refer to one alarm. cancelOldAlarm clears alarms of the older per-producer scheme,
 * keyed by the producer id's hash.
 */
package com.amazon.client.metrics.nexus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Alarm implementation of SharedMultipleProducerIdScheduler: one repeating alarm per config starts
 * EventUploadService with MULTI_UPLOAD_EVENTS and the config, which uploads for every producer
 * registered with it.
 */
class AlarmUploadScheduler extends SharedMultipleProducerIdScheduler<AlarmUploadSchedulerConfig> {

    AlarmUploadScheduler(AlarmUploadSchedulerConfig config) {
        super(config, AlarmUploadSchedulerConfig.class);
    }

    /**
     * Constructor for deserialization
     */
    AlarmUploadScheduler(String jsonSchedulerConfig) {
        super(jsonSchedulerConfig, AlarmUploadSchedulerConfig.class);
    }

    /**
     * Cancels the alarm of the older scheme, one per producer, that sent UPLOAD_EVENTS.
     */
    static void cancelOldAlarm(Context context, String producerId) {
        final Intent intent = new Intent(context, EventUploadService.class)
                .setAction("com.amazon.client.metrics.nexus.action.UPLOAD_EVENTS");
        // FLAG_NO_CREATE returns null when no such alarm exists, so nothing is created just to be
        // cancelled; a null producer id maps to request code 0.
        final PendingIntent pendingIntent = PendingIntent.getService(context,
                producerId == null ? 0 : producerId.hashCode(), intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well as the alarm makes later FLAG_NO_CREATE lookups
            // return null.
            pendingIntent.cancel();
        }
    }

    @Override
    protected boolean isSchedulerActive(Context context, AlarmUploadSchedulerConfig config) {
        // Active means a matching PendingIntent still exists, which holds until cancelScheduler
        // cancels it.
        return pendingIntent(context, config, PendingIntent.FLAG_NO_CREATE) != null;
    }

    @Override
    protected void cancelScheduler(Context context, AlarmUploadSchedulerConfig config) {
        final PendingIntent pendingIntent = pendingIntent(context, config, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    @Override
    protected void startSchedule(Context context, AlarmUploadSchedulerConfig config) {
        // 900 seconds become 900000 ms, and the first firing comes one interval from now on the
        // elapsed clock, which does not wake the device.
        final long intervalMillis = TimeUnit.SECONDS.toMillis(config.getIntervalSeconds());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis,
                intervalMillis, pendingIntent(context, config, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private PendingIntent pendingIntent(Context context, AlarmUploadSchedulerConfig config, int flags) {
        final Intent intent = new Intent(context, EventUploadService.class)
                .setAction("com.amazon.client.metrics.nexus.action.MULTI_UPLOAD_EVENTS")
                .putExtra("EXTRA_CONFIG", schedulerConfigAsString(config));
        // Extras take no part in PendingIntent matching, so separate configs are told apart only
        // by this request code, config.hashCode().
        return PendingIntent.getService(context, config.hashCode(), intent,
                flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
