/*
 * Collects named counters and timers for one metric event; a timer can be given a value directly
 * or started and stopped by name through startTimer and stopTimer.
 */
package com.amazon.client.metrics.common;

public interface MetricEvent
  {
  /**
   * Add a counter to the event with the given counterName.
   *
   * @param counterName
   *          Name of the counter.
   * @param  counterValue
   *          Value to be attached to the counter
   */
  void addCounter(String counterName, double counterValue);

  /**
   * Add a timer to the event with the given timerName.
   *
   * @param timerName
   *          Name of the timer.
   * @param timerValue
   *          Value to be attached to the timer
   */
  void addTimer(String timerName, double timerValue);

  /**
   * Start a timer
   *
   * @param timerName Name of the timer.
   */
  void startTimer(String timerName);

  /**
   * Stop a timer
   *
   * @param timerName Name of the timer.
   */
  void stopTimer(String timerName);
  }
