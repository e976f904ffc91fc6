package com.amazon.client.metrics.nexus;

/**
 * What a scheduler needs to know to run uploads: how often, and whether only over Wi-Fi. Configs
 * are stored as JSON of their fields; equal configs share one alarm or job.
 */
public abstract class SchedulerConfig {
    private long mIntervalSeconds;
    private boolean mRequireWifiOnlyUpload;

    SchedulerConfig() {
    }

    SchedulerConfig(long intervalSeconds, boolean requireWifiOnlyUpload) {
        mIntervalSeconds = intervalSeconds;
        mRequireWifiOnlyUpload = requireWifiOnlyUpload;
    }

    public long getIntervalSeconds() {
        return mIntervalSeconds;
    }

    public boolean isRequireWifiOnlyUpload() {
        return mRequireWifiOnlyUpload;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        final SchedulerConfig other = (SchedulerConfig) o;
        return mIntervalSeconds == other.mIntervalSeconds
                && mRequireWifiOnlyUpload == other.mRequireWifiOnlyUpload;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * getClass().getName().hashCode() + Long.valueOf(mIntervalSeconds).hashCode())
                + Boolean.valueOf(mRequireWifiOnlyUpload).hashCode();
    }
}
