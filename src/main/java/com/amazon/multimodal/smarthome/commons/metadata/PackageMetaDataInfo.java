/*
 * Holds the two per-package latency timers, one for the package itself and one between packages,
 * so that the code which starts them and the code which stops them can share them. Each timer is
 * set from outside and later stopped through MetricsUtils with a Context. Stopping a timer also
 * clears its field, so each timer is reported at most once until a new one is set.
 */
package com.amazon.multimodal.smarthome.commons.metadata;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

/**
 * Class to store metadata info for each package.
 * As of now we have only 2 metrics on metadata, namely latency of each package and
 * interpackage latency
 */
public class PackageMetaDataInfo {

    //Timer for latency per package
    private TimerMetric mPackageLatencyTimer;

    //Timer for interpackage latency
    private TimerMetric mInterPackageLatencyTimer;

    public TimerMetric getPackageLatencyTimer() {
        return mPackageLatencyTimer;
    }

    public void setPackageLatencyTimer(TimerMetric packageLatencyTimer) {
        this.mPackageLatencyTimer = packageLatencyTimer;
    }

    public TimerMetric getInterPackageLatencyTimer() {
        return mInterPackageLatencyTimer;
    }

    public void setInterPackageLatencyTimer(TimerMetric interPackageLatencyTimer) {
        this.mInterPackageLatencyTimer = interPackageLatencyTimer;
    }

    /**
     * Null is the "not running" state. A second stop call, or a stop call before any setter, does
     * nothing. The same applies to stopInterPackageLatencyTimer.
     */
    public void stopPackageLatencyTimer(Context context) {
        if (mPackageLatencyTimer != null) {
            MetricsUtils.stopTimerMetric(context, mPackageLatencyTimer);
            mPackageLatencyTimer = null;
        }
    }

    public void stopInterPackageLatencyTimer(Context context) {
        if (mInterPackageLatencyTimer != null) {
            MetricsUtils.stopTimerMetric(context, mInterPackageLatencyTimer);
            mInterPackageLatencyTimer = null;
        }
    }

}
