/*
 * A MetricEvent whose counter and timer calls all do nothing, so it can stand wherever a
 * MetricEvent is required and nothing should be collected.
 */
package com.amazon.client.metrics.common;

public class NullMetricEvent implements MetricEvent
  {
  private MetricEvent mDelegateMetricEvent;

  @Override
  public void addCounter(String counterName, double counterValue)
    {
    // Do nothing
    }

  @Override
  public void addTimer(String timerName, double timerValue)
    {
    // Do nothing
    }

  @Override
  public void startTimer(String timerName)
    {
    // Do nothing
    }

  @Override
  public void stopTimer(String timerName)
    {
    // Do nothing
    }

  MetricEvent getDelegateMetricEvent()
    {
    return mDelegateMetricEvent;
    }
  }
