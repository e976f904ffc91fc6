/*
 * Creates metric and click-stream events and records them: an event is created, filled with
 * counters or timers, then passed to record. createClickStreamMetricEvent takes a marketplace ID
 * in place of an operation name.
 */
package com.amazon.client.metrics.common;

public interface MetricsFactory
  {
  /**
   * Create a basic MetricEvent object. This object should be recorded after you fill it with metrics
   * information.
   *
   * @param applicationName Application name
   * @param operationName Operation name
   */
  MetricEvent createMetricEvent(String applicationName, String operationName);

  /**
   * Save the metrics event.
   *
   * @param event Metric Event object to record
   */
  void record(MetricEvent event);

  /**
   * Create a ClickStreamMetricsEvent object. This object should be recorded after you fill it
   * with metrics information.
   * @param applicationName Application name
   * @param marketplaceId Marketplace ID
   */
  ClickStreamMetricsEvent createClickStreamMetricEvent(String applicationName, String marketplaceId);
  }
