/*
 * Priority levels a metric can carry: NORMAL, HIGH, CRITICAL, and two deprecated reserved values.
 */
package com.amazon.client.metrics.common;

public enum Priority
  {
  NORMAL,
  HIGH,
  @Deprecated
  // reserved for Location Service
  RESERVED_FOR_LOCATION_SERVICE,
  @Deprecated

  // reserved for non-anonymous metrics
  RESERVED_FOR_NON_ANONYMOUS_METRICS,
  CRITICAL
  }
