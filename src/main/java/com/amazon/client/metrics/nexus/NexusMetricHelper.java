/*
 * Wraps the platform metrics factory so the client's own operations are reported under the program
 * NexusClient. createMetricEvent names the source after the operation and producer, and record
 * hands the finished event back to the same factory.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;

/**
 * Creates and records the client's own metrics, one event per operation and producer.
 */
class NexusMetricHelper {

    enum MetricOperation { RECORD, BATCH_UPLOAD, ROTATE, CONTEXT_UPDATE, GZIP }

    private final MetricsFactory mMetricsFactory;

    NexusMetricHelper(Context context) {
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
    }

    MetricEvent createMetricEvent(MetricOperation operation, String producerId) {
        // For operation RECORD and producer p1 the source is RECORD:p1.
        return mMetricsFactory.createMetricEvent("NexusClient", operation.name() + ":" + producerId);
    }

    void record(MetricEvent metricEvent) {
        mMetricsFactory.record(metricEvent);
    }
}
