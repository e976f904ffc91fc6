package com.amazon.mls.config.internal.sushi.util;

import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream that may be null, logging instead of throwing when closing fails.
 */
public final class SafeStreamCloser {
    private SafeStreamCloser() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogcatProxy.log(LogLevel.WARN, "Failed to close stream", e);
            }
        }
    }
}
