/*
 * Keeps several producer ids on one shared alarm or job per scheduler config by storing, in
 * SharedPreferences, a set of producer ids under a key that is the config's JSON form. schedule
 * registers a producer under the current config's key and starts the platform schedule only if it
 * is not already active. cancelPreviousSchedule moves a producer off its old key and stops that
 * schedule once no producer is left on it. isScheduled and getAllProducerIds read the same store.
 * All of these run under one process-wide lock, and subclasses supply the start, cancel and active
 * checks for the real platform mechanism.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * In some platforms the number of alarms or jobs is limited and we need a scheduler
 * that shared same alarm/job if possible.
 */
abstract class SharedMultipleProducerIdScheduler<T extends SchedulerConfig>
        extends UploadScheduler {
    /**
     * Process-wide monitor shared by every instance and subclass, so each read-modify-write of a
     * producer-id set and each start or cancel happens one at a time. Java monitors are reentrant,
     * so schedule can call cancelPreviousSchedule while already holding it.
     */
    private static final Object sLock = new Object();
    /**
     * Per process and set before the cleanup thread starts, so cleanup is attempted at most once
     * per process even if it fails.
     */
    private static boolean sWasCleanupTried = false;
    protected static ObjectMapper sObjectMapper = new ObjectMapper();
    private SharedPreferences mSharedPreferences;

    private final T mCurrentSchedulerConfig;
    private final String mConfigAsString;

    static {
        // Set filters and auto detect to make any attribute (public or private) be included on
        // ser/deserialization process
        sObjectMapper.setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        sObjectMapper.setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE);
        sObjectMapper.setVisibility(JsonMethod.CREATOR, JsonAutoDetect.Visibility.ANY);
        sObjectMapper.setVisibility(JsonMethod.SETTER, JsonAutoDetect.Visibility.NONE);
        sObjectMapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        // Sorting keeps the JSON field order fixed for equal field values. That matters because
        // the string is the preference key that groups producer ids, and without a fixed order two
        // equal configs could land under different keys.
        sObjectMapper.configure(SerializationConfig.Feature.SORT_PROPERTIES_ALPHABETICALLY, true);
    }

    @SuppressWarnings("unchecked")
    SharedMultipleProducerIdScheduler(String schedulerConfigAsString, Class<T> clazz) {
        // A string that cannot be parsed yields a null config, which leaves this instance
        // unmapped.
        this((T) schedulerConfig(schedulerConfigAsString, clazz),
                schedulerConfigAsString, clazz);
    }

    SharedMultipleProducerIdScheduler(T schedulerConfig, Class<T> clazz) {
        // The JSON form is derived here, so it is null if serialization fails.
        this(schedulerConfig,
                SharedMultipleProducerIdScheduler.<T>schedulerConfigAsString(schedulerConfig),
                clazz);
    }

    protected SharedMultipleProducerIdScheduler(T schedulerConfig, String schedulerConfigAsString,
                                                Class<T> clazz) {
        super(schedulerConfig);

        // No need to check that the class is correct
        if (schedulerConfig == null || schedulerConfigAsString == null) {
            // If either form is missing, both fields are nulled so isSuccessfullyMapped is false
            // and the shared operations below do nothing. The base class still receives the
            // original config.
            mConfigAsString = null;
            mCurrentSchedulerConfig = null;
        } else {
            mCurrentSchedulerConfig = schedulerConfig;
            mConfigAsString = schedulerConfigAsString;
        }
    }

    protected final String getSchedulerConfigAsString() {
        return mConfigAsString;
    }

    @Override
    final void configure(Context context, String producerId) {
        // Adds the process-wide lock around the base check-cancel-schedule sequence, so two
        // instances configuring producers cannot interleave their preference updates.
        synchronized (sLock) {
            super.configure(context, producerId);
        }
    }

    @Override
    protected final boolean isScheduled(Context context, String producerId,
                                        SchedulerConfig config) {
        synchronized (sLock) {
            boolean isScheduled = false;

            // An unmapped instance always reports false.
            if (this.isSuccessfullyMapped()) {
                ensureSharedPreferencesInitialized(context);

                SchedulerConfig schedulerConfig = getScheduleConfigStringForProducerId(producerId);

                // A producer counts as scheduled only when the config stored for it equals the
                // current one. For example, if it was registered under a 30-minute config and this
                // instance holds a 60-minute one, the result is false and configure reschedules
                // it.
                if (!mCurrentSchedulerConfig.equals(schedulerConfig)) {
                    Log.i(Constants.TAG, "Scheduler " +
                            SharedMultipleProducerIdScheduler.this.getClass().getSimpleName()
                            + "scheduler not configured for producerId " + producerId);
                } else {
                    isScheduled = isSchedulerActive(context,
                            SharedMultipleProducerIdScheduler.this.mCurrentSchedulerConfig);
                    Log.i(Constants.TAG, "Scheduler "
                            + SharedMultipleProducerIdScheduler.this.getClass().getSimpleName() +
                            "scheduler is scheduled: " + isScheduled);
                }
            }

            return isScheduled;
        }
    }

    @Override
    protected final void cancelPreviousSchedule(Context context, String producerId) {
        synchronized (sLock) {
            if (this.isSuccessfullyMapped()) {
                ensureSharedPreferencesInitialized(context);

                // we are not going to set any scheduler here, for the moment we only remove
                // the producerId from the key generated. registered
                T schedulerConfig = getScheduleConfigStringForProducerId(producerId);
                // Null means the producer is not registered under any key, so there is nothing to
                // remove.
                if (schedulerConfig != null) {
                    String oldScheduleAsString = schedulerConfigAsString(schedulerConfig);
                    if (oldScheduleAsString != null) {
                        Set<String> producerIdsAttachedToScheduler =
                                mSharedPreferences.getStringSet(oldScheduleAsString,
                                        new HashSet<String>());
                        // Android does not allow changing the set returned by getStringSet, so a
                        // copy is edited and written back.
                        Set<String> remainingProducerIds =
                                new HashSet<>(producerIdsAttachedToScheduler);
                        remainingProducerIds.remove(producerId);

                        // With stored {a, b}, removing a rewrites {b}, and later removing b
                        // deletes the key entirely.
                        if (remainingProducerIds.size() == 0) {
                            mSharedPreferences.edit().remove(oldScheduleAsString).apply();
                        } else {
                            mSharedPreferences.edit().putStringSet(oldScheduleAsString,
                                    remainingProducerIds).apply();
                        }

                        Log.i(Constants.TAG, "Canceled scheduler for producerID " + producerId);

                        if (remainingProducerIds.size() == 0) {
                            Log.i(Constants.TAG, "Closing shared scheduler for config" +
                                    schedulerConfig.getClass().getSimpleName());
                            // The platform schedule is stopped only when its last producer has
                            // left.
                            cancelScheduler(context, schedulerConfig);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void schedule(Context context, String producerId) {
        synchronized (sLock) {
            if (this.isSuccessfullyMapped()) {
                ensureSharedPreferencesInitialized(context);

                Log.i(Constants.TAG, "Started scheduler for producerId " + producerId);

                // Starting only when inactive is what lets many producers share one alarm or job.
                if (!isSchedulerActive(context, mCurrentSchedulerConfig)) {
                    Log.i(Constants.TAG, "Started shared scheduler for the config " +
                            mCurrentSchedulerConfig.getClass().getSimpleName());
                    startSchedule(context, mCurrentSchedulerConfig);
                }

                //cancel last schedule for producerId
                SchedulerConfig schedulerConfigPrevious =
                        getScheduleConfigStringForProducerId(producerId);
                // A producer still registered under a different config's key is removed from it
                // first, so it never appears under two keys.
                if (schedulerConfigPrevious != null
                        && !schedulerConfigPrevious.equals(mCurrentSchedulerConfig)) {
                    cancelPreviousSchedule(context, producerId);
                }

                // Register new producer Id for the scheduler
                Set<String> producerIdsAttachedToScheduler =
                        mSharedPreferences.getStringSet(mConfigAsString,
                                new HashSet<String>());
                // Copy before editing, for the same getStringSet rule as above; adding an id
                // already present leaves the set unchanged.
                Set<String> newProducerIds = new HashSet<>(producerIdsAttachedToScheduler);
                newProducerIds.add(producerId);
                mSharedPreferences.edit().putStringSet(mConfigAsString,
                        newProducerIds).apply();
            }
        }
    }

    Set<String> getAllProducerIds(Context context) {
        synchronized (sLock) {
            if (!this.isSuccessfullyMapped()) {
                return new HashSet<>();
            }

            ensureSharedPreferencesInitialized(context);
            Set<String> producerIdsAttachedToScheduler =
                    mSharedPreferences.getStringSet(mConfigAsString, new HashSet<String>());

            // Side effect: a schedule that has no producers left is cancelled while being queried.
            if (producerIdsAttachedToScheduler.size() == 0) {
                // We cancel the scheduler if it been scheduled with no producers attached
                cancelScheduler(context, mCurrentSchedulerConfig);
                Log.i(Constants.TAG, "Canceled shared scheduler for config " +
                        mCurrentSchedulerConfig.getClass().getSimpleName());
            }

            // The caller receives its own copy, not the stored set.
            return new HashSet<>(producerIdsAttachedToScheduler);
        }
    }

    T getSchedulerConfig() {
        return mCurrentSchedulerConfig;
    }

    @SuppressWarnings("unchecked")
    private T getScheduleConfigStringForProducerId(String producerId) {
        // Iterates a copy of every stored entry; only set values are producer groups, so the
        // boolean cleanup flag is skipped. Requires mSharedPreferences to be initialized first.
        Map<String, ?> elements = new HashMap<>(mSharedPreferences.getAll());

        for (Map.Entry<String, ?> entry : elements.entrySet()) {
            Object o = entry.getValue();

            if (o instanceof Set) {
                Set<String> producerIdsForScheduleId = (Set) o;

                for (String producerIdForScheduleId : producerIdsForScheduleId) {
                    if (producerId.equals(producerIdForScheduleId)) {
                        String schedulerConfigAsString = entry.getKey();
                        // Stored keys are parsed with the current config's runtime class.
                        SchedulerConfig scheduleConfig = schedulerConfig(schedulerConfigAsString,
                                mCurrentSchedulerConfig.getClass());

                        // Drop stored entries that can no longer be mapped
                        if (scheduleConfig == null) {
                            mSharedPreferences.edit().remove(schedulerConfigAsString).apply();
                        }
                        // Returns the first key whose set contains the producer, or null if that
                        // key could not be parsed and was dropped.
                        return (T) scheduleConfig;
                    }
                }
            }
        }

        return null;
    }

    private void ensureSharedPreferencesInitialized(final Context context) {
        if (mSharedPreferences == null) {
            // The file is named after the runtime class, so each subclass keeps its own store.
            mSharedPreferences = context.getSharedPreferences(getClass().getName(),
                    Context.MODE_PRIVATE);

            cleanupOldAlarmSharedPreferencesIfNecessary(context);
        }
    }

    private void cleanupOldAlarmSharedPreferencesIfNecessary(final Context context) {
        if (!sWasCleanupTried) {
            sWasCleanupTried = true;

            boolean wasOldCleared = mSharedPreferences.getBoolean("CLEARED_OLD", false);
            if (!wasOldCleared) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sharedPreferencesOld =
                                context.getSharedPreferences("alarm-schedulers",
                                        Context.MODE_PRIVATE);
                        // commit runs synchronously on this background thread, and the flag is
                        // written only on success. A failed clear is therefore retried in a later
                        // process.
                        boolean wasDeleted = sharedPreferencesOld.edit().clear().commit();

                        if (wasDeleted) {
                            mSharedPreferences.edit().putBoolean("CLEARED_OLD", true).apply();
                        }
                    }
                }).start();
            }
        }
    }

    private boolean isSuccessfullyMapped() {
        return mConfigAsString != null && mCurrentSchedulerConfig != null;
    }

    /**
     * Returns null for a null string or when Jackson throws, after logging.
     */
    protected static <T extends SchedulerConfig> SchedulerConfig schedulerConfig(
            String schedulerConfigString, Class<T> clazz) {
        SchedulerConfig config = null;

        try {
            if (schedulerConfigString != null) {
                config = sObjectMapper.readValue(schedulerConfigString, clazz);
            }
        } catch (IOException readValueEx) {
            Log.e(Constants.TAG, "Cannot map from string scheduler configuration of class " +
                    clazz.getSimpleName());
        }

        return config;
    }

    /**
     * Returns null for a null config or when serialization throws.
     */
    protected static <T extends SchedulerConfig> String schedulerConfigAsString(T config) {
        String configString = null;

        if (config != null) {
            try {
                configString = sObjectMapper.writeValueAsString(config);
            } catch (IOException writeValueEx) {
                Log.e(Constants.TAG, "Cannot map scheduler to string configuration of class " +
                        config.getClass().getSimpleName());
            }
        }

        return configString;
    }

    /**
     * Platform hooks for a subclass, each called with the lock held and given the config that owns
     * the shared schedule.
     */
    protected abstract void cancelScheduler(Context context, T schedulerConfig);

    protected abstract boolean isSchedulerActive(Context context, T schedulerConfig);

    protected abstract void startSchedule(Context context, T schedulerConfig);
}
