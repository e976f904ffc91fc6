/*
 * Collects one event's measurements in insertion-ordered maps, with every access guarded by the
 * instance lock. Counters and timers accumulate by name, and a timer can also be measured between
 * startTimer and stopTimer on the elapsed-realtime clock, while strings overwrite. drainInto
 * empties a long-lived event into a fresh one for each report, and toString prints the program,
 * source and contents.
 */
package com.amazon.client.metrics.thirdparty;

import android.os.SystemClock;

import com.amazon.client.metrics.common.ClickStreamMetricsEvent;
import com.amazon.client.metrics.common.clickstream.UsageInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The event that the factory creates: named counters, timers and strings for one program and
 * source, with optional click-stream usage information. Counters and timers add up.
 */
public class BasicMetricEvent implements MetricEvent, ClickStreamMetricsEvent {

    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<>();
    private final Map<String, Double> mTimers = new LinkedHashMap<>();
    private final Map<String, String> mStrings = new LinkedHashMap<>();
    private final Map<String, Long> mStartedTimers = new LinkedHashMap<>();
    private UsageInfo mUsageInfo;

    BasicMetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    @Override
    public synchronized void addCounter(String counterName, double counterValue) {
        // Calling addCounter("Success", 1) twice leaves Success at 2.0.
        final Double counter = mCounters.get(counterName);
        mCounters.put(counterName, counter == null ? counterValue : counter + counterValue);
    }

    @Override
    public void incrementCounter(String counterName, double value) {
        // Incrementing is the same as adding, so a counter can be set with either call.
        addCounter(counterName, value);
    }

    @Override
    public synchronized void addTimer(String timerName, double timerValue) {
        final Double timer = mTimers.get(timerName);
        mTimers.put(timerName, timer == null ? timerValue : timer + timerValue);
    }

    @Override
    public synchronized void startTimer(String timerName) {
        // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock changes do
        // not distort the span; starting again overwrites the earlier start.
        mStartedTimers.put(timerName, SystemClock.elapsedRealtime());
    }

    @Override
    public synchronized void stopTimer(String timerName) {
        // Removing the start means a second stop without a new start adds nothing, and stopping a
        // timer never started is ignored; started at 1000 ms and stopped at 1250 ms adds 250 to
        // that timer.
        final Long start = mStartedTimers.remove(timerName);
        if (start != null) {
            addTimer(timerName, SystemClock.elapsedRealtime() - start);
        }
    }

    @Override
    public synchronized void addString(String name, String value) {
        // Unlike counters, a repeated name replaces the earlier string.
        mStrings.put(name, value);
    }

    @Override
    public synchronized void setUsageInfo(UsageInfo usageInfo) {
        mUsageInfo = usageInfo;
    }

    /**
     * Moves the counters and timers into a new event with the given names and leaves this one
     * empty, so a tracked event can be reported again and again.
     */
    synchronized BasicMetricEvent drainInto(BasicMetricEvent target) {
        // Only counters and timers move; strings, running timers and usage info stay on this
        // event.
        for (Map.Entry<String, Double> counter : mCounters.entrySet()) {
            target.addCounter(counter.getKey(), counter.getValue());
        }
        for (Map.Entry<String, Double> timer : mTimers.entrySet()) {
            target.addTimer(timer.getKey(), timer.getValue());
        }
        // Clearing right after copying, under this event's lock, means each value goes into
        // exactly one report.
        mCounters.clear();
        mTimers.clear();
        return target;
    }

    synchronized boolean isEmpty() {
        // Usage info and running timers do not count as content.
        return mCounters.isEmpty() && mTimers.isEmpty() && mStrings.isEmpty();
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " counters=" + mCounters + " timers=" + mTimers
                + (mStrings.isEmpty() ? "" : " strings=" + mStrings)
                + (mUsageInfo == null ? "" : " usage=" + mUsageInfo);
    }
}
