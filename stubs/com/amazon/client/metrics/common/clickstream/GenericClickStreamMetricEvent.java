/*
 * Stand-in for the click-stream library's event type: a metric event that belongs to a
 * click-stream (the usage information is set through ClickStreamMetricsEvent).
 */
package com.amazon.client.metrics.common.clickstream;

import com.amazon.client.metrics.common.MetricEvent;

public interface GenericClickStreamMetricEvent extends MetricEvent {
}
