package com.amazon.client.metrics.nexus;

import java.io.File;
import java.util.List;

/**
 * A file of the ring ready for upload, with the number of events it holds.
 */
class EventFile {
    private final File mFile;
    private final int mEventCount;

    EventFile(File file, int eventCount, List<String> eventTimestamps) {
        mFile = file;
        mEventCount = eventCount;
    }

    File getFile() {
        return mFile;
    }

    int getEventCount() {
        return mEventCount;
    }
}
