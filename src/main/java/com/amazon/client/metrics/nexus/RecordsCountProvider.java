package com.amazon.client.metrics.nexus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts, per producer and across restarts, the events recorded and not yet accounted for by an
 * upload. The count is compared with what an upload sends to find lost events.
 */
class RecordsCountProvider {
    private static final String KEY_COUNT = "RecordedEventsCount";
    private static final String KEY_UPGRADED = "Upgraded";

    private final SharedPreferences mSharedPreferences;

    private RecordsCountProvider(Context context, String producerId) {
        mSharedPreferences = context.getSharedPreferences("nexus-records-count-" + producerId,
                Context.MODE_PRIVATE);
    }

    synchronized void incrementAckEventsCount() {
        mSharedPreferences.edit().putLong(KEY_COUNT, getNumberOfAckMessages() + 1).apply();
    }

    synchronized long getNumberOfAckMessages() {
        return mSharedPreferences.getLong(KEY_COUNT, 0);
    }

    boolean isUpgraded() {
        return mSharedPreferences.getBoolean(KEY_UPGRADED, false);
    }

    /**
     * Adds the events found on disk before the count was kept, once.
     */
    synchronized void onUpgradeSyncFileRingWithRecordCounter(long eventsOnDisk) {
        mSharedPreferences.edit()
                .putLong(KEY_COUNT, getNumberOfAckMessages() + eventsOnDisk)
                .putBoolean(KEY_UPGRADED, true)
                .apply();
    }

    /**
     * Sets the count to the events still on disk plus those recorded since the snapshot count
     * was read.
     */
    synchronized void resetRecordedEventsCount(long remainingEvents, long countAtSnapshot) {
        final long recordedSince = getNumberOfAckMessages() - countAtSnapshot;
        mSharedPreferences.edit().putLong(KEY_COUNT, remainingEvents + recordedSince).apply();
    }

    static class Factory {
        private final Context mContext;

        Factory(Context context) {
            mContext = context;
        }

        RecordsCountProvider create(String producerId) {
            return new RecordsCountProvider(mContext, producerId);
        }
    }
}
