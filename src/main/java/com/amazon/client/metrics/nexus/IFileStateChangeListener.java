package com.amazon.client.metrics.nexus;

import java.io.IOException;

/**
 * An interface to identify changes to the state of a file ring.
 */
public interface IFileStateChangeListener {
    /**
     * Called when a write or rotation finds the current part file gone; it may throw IOException
     * to the writer.
     */
    void onCurrentFileDeleted() throws IOException;
}
