package com.amazon.alexa.timeoutclient.utils;

import android.os.SystemClock;

/**
 * A simple wrapper around the system clock, so that tests can give their own time.
 */
public class SystemClockWrapper {
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
