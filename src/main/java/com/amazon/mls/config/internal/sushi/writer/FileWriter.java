/*
 * Contract for the current event file: rotate hands off the finished file or null, and fileIsEmpty
 * reports whether the file holds no events.
 */
package com.amazon.mls.config.internal.sushi.writer;

import com.amazon.mls.config.internal.sushi.SushiFile;

import java.io.IOException;

public interface FileWriter {
    SushiFile rotate() throws IOException;
    boolean fileIsEmpty();
}
