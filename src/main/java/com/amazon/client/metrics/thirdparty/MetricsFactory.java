package com.amazon.client.metrics.thirdparty;

import com.amazon.client.metrics.common.Priority;

/**
 * Creates metric events and records them with a priority and a channel.
 */
public interface MetricsFactory extends com.amazon.client.metrics.common.MetricsFactory {

    @Override
    MetricEvent createMetricEvent(String programName, String sourceName);

    /**
     * Records the event with the given priority on the given channel.
     */
    void record(MetricEvent event, Priority priority, Channel channel);
}
