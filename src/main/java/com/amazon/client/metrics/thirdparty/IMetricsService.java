package com.amazon.client.metrics.thirdparty;

import com.amazon.client.metrics.common.Priority;

/**
 * The device's metrics service, which takes recorded events and sends them on.
 */
public interface IMetricsService {

    void record(MetricEvent event, Priority priority, Channel channel);
}
