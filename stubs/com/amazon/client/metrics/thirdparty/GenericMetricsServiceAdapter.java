/*
 * Stand-in for the device's metrics service and the adapter that binds to it. The real service
 * runs in another process of the device; this one keeps, in this process, every event it is given
 * with its priority and channel, so a run can show what was recorded.
 */
package com.amazon.client.metrics.thirdparty;

import com.amazon.client.metrics.common.Priority;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GenericMetricsServiceAdapter {

    private static GenericMetricsServiceAdapter sInstance;

    private final List<String> mRecorded = new ArrayList<>();

    private final IMetricsService mService = new IMetricsService() {
        @Override
        public void record(MetricEvent event, Priority priority, Channel channel) {
            synchronized (mRecorded) {
                mRecorded.add(priority + " " + channel + " " + event);
            }
        }
    };

    public static synchronized GenericMetricsServiceAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GenericMetricsServiceAdapter();
        }
        return sInstance;
    }

    public IMetricsService getMetricsService() {
        return mService;
    }

    /** Takes the events recorded since the last call, one line each. */
    public List<String> takeRecorded() {
        synchronized (mRecorded) {
            final List<String> recorded = new ArrayList<>(mRecorded);
            mRecorded.clear();
            return recorded;
        }
    }
}
