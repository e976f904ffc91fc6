package com.amazon.mls.config.internal.sushi.writer;

import com.amazon.mls.config.internal.sushi.SushiFile;

/** A Dummy implementation of {@link FileWriter} that doesn't perform any operations */
public class DummyFileWriter implements FileWriter {

    @Override
    public SushiFile rotate() {
        // No operation to do
        return null;
    }

    @Override
    public boolean fileIsEmpty() {
        // We always return true as this file writer doesn't have any files.
        return true;
    }
}
