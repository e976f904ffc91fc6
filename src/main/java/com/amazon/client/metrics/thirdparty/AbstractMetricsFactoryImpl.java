/*
 * Creates every kind of event as a BasicMetricEvent and routes recording through the service the
 * subclass supplies. The one-argument record defaults to normal priority on the anonymous channel;
 * the full record rejects null and passes the event on only while shouldRecordMetrics holds.
 */
package com.amazon.client.metrics.thirdparty;

import com.amazon.client.metrics.common.Priority;
import com.amazon.client.metrics.common.ClickStreamMetricsEvent;

/**
 * Creates events and hands recorded ones to the metrics service that the platform subclass
 * provides. One factory and one service are kept for the process.
 */
public abstract class AbstractMetricsFactoryImpl implements MetricsFactory {

    protected static MetricsFactory sMetricsFactory;

    protected static IMetricsService sMetricsService;

    protected abstract IMetricsService getService();

    protected abstract boolean shouldRecordMetrics();

    @Override
    public MetricEvent createMetricEvent(String programName, String sourceName) {
        return new BasicMetricEvent(programName, sourceName);
    }

    @Override
    public ClickStreamMetricsEvent createClickStreamMetricEvent(String programName, String sourceName) {
        // Click-stream events are the same BasicMetricEvent, which implements both interfaces.
        return new BasicMetricEvent(programName, sourceName);
    }

    @Override
    public void record(com.amazon.client.metrics.common.MetricEvent event) {
        // The cast requires the common event to be this library's MetricEvent; any other
        // implementation throws ClassCastException here.
        record((MetricEvent) event, Priority.NORMAL, Channel.ANONYMOUS);
    }

    @Override
    public void record(MetricEvent event, Priority priority, Channel channel) {
        if (event == null) {
            throw new IllegalArgumentException("event cannot be null");
        }
        // While recording is off the event is dropped without notice.
        if (shouldRecordMetrics()) {
            getService().record(event, priority, channel);
        }
    }
}
