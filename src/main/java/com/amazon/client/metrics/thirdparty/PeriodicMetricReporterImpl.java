/*
 * Hands out metric events through createTrackedMetricEvent and keeps every one in a list. Once
 * startRecordingPeriodically has run, a single daemon thread calls report every period. report
 * passes each tracked event into one fresh event named by the reporter's program and source, and
 * records that event through the factory only when it is not empty. No shown code removes a
 * tracked event, so each one is visited at every period.
 */
package com.amazon.client.metrics.thirdparty;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * At each period, moves what the tracked events hold into one event named by this reporter's
 * program and source, and records it through the factory when it holds anything.
 */
public class PeriodicMetricReporterImpl implements PeriodicMetricReporter {

    private final MetricsFactory mMetricsFactory;
    private final String mProgramName;
    private final String mSourceName;
    /**
     * Copy-on-write, so createTrackedMetricEvent can add from any thread while report iterates
     * over a snapshot without locking.
     */
    private final List<BasicMetricEvent> mTrackedEvents = new CopyOnWriteArrayList<>();
    /**
     * Null until the first startRecordingPeriodically; that synchronized method sets it once, so a
     * second call schedules nothing.
     */
    private ScheduledExecutorService mScheduler;

    public PeriodicMetricReporterImpl(MetricsFactory metricsFactory, String programName, String sourceName) {
        mMetricsFactory = metricsFactory;
        mProgramName = programName;
        mSourceName = sourceName;
    }

    @Override
    public MetricEvent createTrackedMetricEvent(String programName, String sourceName) {
        // The event keeps the caller's program and source names; report later folds it into an
        // event under the reporter's own names.
        final BasicMetricEvent event = new BasicMetricEvent(programName, sourceName);
        mTrackedEvents.add(event);
        return event;
    }

    @Override
    public synchronized void startRecordingPeriodically(long period, TimeUnit unit) {
        // Later calls return here even with a different period or unit, so the first schedule
        // stays in force.
        if (mScheduler != null) {
            return;
        }
        mScheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                final Thread thread = new Thread(runnable, "PeriodicMetricReporter");
                // Daemon, so the reporting thread does not keep the JVM alive on its own.
                thread.setDaemon(true);
                return thread;
            }
        });
        // The first report runs one period after the start and then every period; with period 10
        // and SECONDS, reports run at 10 s, 20 s and 30 s.
        mScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                report();
            }
        }, period, period, unit);
    }

    /**
     * Package-private, so it can also be called directly outside the schedule; each call builds a
     * new aggregate event.
     */
    void report() {
        final BasicMetricEvent event = new BasicMetricEvent(mProgramName, mSourceName);
        for (BasicMetricEvent tracked : mTrackedEvents) {
            tracked.drainInto(event);
        }
        // A period in which the tracked events give nothing records nothing.
        if (!event.isEmpty()) {
            mMetricsFactory.record(event);
        }
    }
}
