/*
 * A generic click-stream metric event that also accepts usage information through setUsageInfo.
 */
package com.amazon.client.metrics.common;

import com.amazon.client.metrics.common.clickstream.GenericClickStreamMetricEvent;
import com.amazon.client.metrics.common.clickstream.UsageInfo;

public interface ClickStreamMetricsEvent extends GenericClickStreamMetricEvent
  {
  void setUsageInfo(UsageInfo usageInfo);
  
  }
