/*
 * Defers opening the FileOutputStream until the first write, so wrapping a file in a writer does
 * nothing on disk until data is written.
 */
package com.amazon.mls.config.internal.sushi.writer;

import com.amazon.mls.config.internal.sushi.SushiFile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class LazyFileOutputStream {

	private final SushiFile supportFile;
	private final boolean append;
	private FileOutputStream fileOutputStream;

	LazyFileOutputStream(SushiFile supportFile, boolean append) {
	    this.supportFile = supportFile;
	    this.append = append;
	    fileOutputStream = null;
    }

    public void write(byte[] bytes) throws IOException {
        // With no support file there is nothing to open, so the first write fails with
        // FileNotFoundException.
        if (this.fileOutputStream == null && this.supportFile != null) {
            this.fileOutputStream = new FileOutputStream(this.supportFile.getSupportFile(), this.append);
        } else if (this.fileOutputStream == null) {
            throw new FileNotFoundException("LazyFileOutputStream can't open a stream for a null support file.");
        }
        this.fileOutputStream.write(bytes);
    }

    public void close() throws IOException {
	    // Closing before any write does nothing, because no stream was ever opened.
	    if (fileOutputStream != null) {
	        this.fileOutputStream.close();
        }
    }

}
