/*
 * A no-op ring: added files are discarded, deletes do nothing, and getFiles returns a new empty
 * list on every call.
 */
package com.amazon.mls.config.internal.sushi.storage;

import com.amazon.mls.config.internal.sushi.SushiFile;

import java.util.LinkedList;
import java.util.List;

class DummyFileRing implements FileRing {
    @Override
    public void addFile(SushiFile archivedFile) {
    }

    @Override
    public List<SushiFile> getFiles() {
        return new LinkedList<>();
    }

    @Override
    public void delete(SushiFile file) {
    }
}
