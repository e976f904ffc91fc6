/*
 * Adds two job constraints, device idle and device charging, to the base interval and Wi-Fi
 * settings, and maps the Wi-Fi flag to a JobInfo network type. Equality and hashing cover the base
 * fields plus both flags, so two configs that differ only in a constraint are distinct.
 */
package com.amazon.client.metrics.nexus;

import android.app.job.JobInfo;

/**
 * Config of the job scheduler: interval and Wi-Fi, and whether the device must be idle or
 * charging.
 */
public class JobUploadSchedulerConfig extends SchedulerConfig {
    private boolean mRequireDeviceIdle;
    private boolean mRequireDeviceCharging;

    /**
     * Leaves both flags false and the base fields at their defaults.
     */
    private JobUploadSchedulerConfig() {
    }

    public JobUploadSchedulerConfig(long intervalSeconds, boolean requireWifiOnlyUpload,
                                    boolean requireDeviceIdle, boolean requireDeviceCharging) {
        super(intervalSeconds, requireWifiOnlyUpload);
        mRequireDeviceIdle = requireDeviceIdle;
        mRequireDeviceCharging = requireDeviceCharging;
    }

    int getJobInfoNetworkType() {
        // Wi-Fi-only becomes NETWORK_TYPE_UNMETERED, so any unmetered network qualifies; otherwise
        // any connection will do.
        return isRequireWifiOnlyUpload() ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY;
    }

    boolean getRequireDeviceIdle() {
        return mRequireDeviceIdle;
    }

    boolean getRequireDeviceCharging() {
        return mRequireDeviceCharging;
    }

    @Override
    public boolean equals(Object o) {
        // The casts run only after super.equals has shown that o is non-null and of this exact
        // class, so they cannot fail.
        return super.equals(o)
                && mRequireDeviceIdle == ((JobUploadSchedulerConfig) o).mRequireDeviceIdle
                && mRequireDeviceCharging == ((JobUploadSchedulerConfig) o).mRequireDeviceCharging;
    }

    @Override
    public int hashCode() {
        // Folds the two flags into the base hash with the same multiply-by-31 pattern the base
        // class uses.
        return 31 * (31 * super.hashCode() + Boolean.valueOf(mRequireDeviceIdle).hashCode())
                + Boolean.valueOf(mRequireDeviceCharging).hashCode();
    }
}
