package com.amazon.client.metrics.nexus;

/**
 * Configuration for schedule and upload process
 */
@SuppressWarnings({"NullableProblems", "unused"})
class UploadConfiguration {
    // mReadTimeoutSeconds - time to wait for an answer.
    private long mReadTimeoutSeconds = 1 * 60;
    // mWriteTimeoutSeconds - time to send data.
    private long mWriteTimeoutSeconds = 5 * 60;
    // mConnectTimeoutSeconds - time to open a connection to target host.
    private long mConnectTimeoutSeconds = 1 * 60;

    // 30 * 60 = 1800 seconds, so uploads run every 30 minutes by default.
    private long mUploadIntervalSeconds = 30 * 60;
    // Gzip is on unless changed.
    private boolean mGzipSupported = true;

    public UploadConfiguration() {
    }

    public long getReadTimeoutSeconds() {
        return mReadTimeoutSeconds;
    }

    public boolean getGzipSupported() {
        return mGzipSupported;
    }

    public long getConnectTimeoutSeconds() {
        return mConnectTimeoutSeconds;
    }

    public long getUploadIntervalSeconds() {
        return mUploadIntervalSeconds;
    }
}
