package com.amazon.mls.config.internal.sushi.storage;

import com.amazon.mls.config.internal.sushi.SushiFile;

import java.util.List;

/**
 * A bounded ring of archived event files waiting for upload, oldest first.
 */
public interface FileRing {
    void addFile(SushiFile file);

    List<SushiFile> getFiles();

    void delete(SushiFile file);
}
