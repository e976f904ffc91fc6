package com.amazon.client.metrics.nexus;

import java.util.List;

/**
 * Immutable snapshot of the recorded event count and the files pending upload; the list is stored
 * as given, not copied.
 */
public class UploadFileRingState {
    /* The state maintained by the upload FileRing */
    private final long mRecordedEventsCount;
    /* The list of files for upload, the list is sorted from oldest
    to newest */
    private final List<EventFile> mFilesForUpload;

    public UploadFileRingState(long recordedEventsCount, List<EventFile> files) {
        mRecordedEventsCount = recordedEventsCount;
        mFilesForUpload = files;
    }

    public List<EventFile> getFilesForUpload() {
        return mFilesForUpload;
    }

    public long getRecordedEventsCount() {
        return mRecordedEventsCount;
    }
}
