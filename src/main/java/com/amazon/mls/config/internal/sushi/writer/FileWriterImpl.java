/*
 * Owns the current event file and its append stream. Encoded bytes go through LazyFileOutputStream
 * and grow the size recorded on the file. rotate finishes the file, closing its JSON with the
 * suffix if it is still open, then returns it, or deletes it when it holds no events. After a
 * successful rotate the writer holds no file.
 */
package com.amazon.mls.config.internal.sushi.writer;

import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;
import com.amazon.mls.config.internal.core.metrics.InternalMetrics;
import com.amazon.mls.config.internal.sushi.SushiFile;

import java.io.File;
import java.io.IOException;

public class FileWriterImpl implements FileWriter {

    private final File writerDir;
    private final SushiFormatter sushiFormatter;
    /**
     * Opened in append mode, so writes to a restored open file continue after its existing
     * content.
     */
    private LazyFileOutputStream attachedFileOutputStream;
    private SushiFile currentFile;

    FileWriterImpl(File writerDir, SushiFile file) {
        this.writerDir = writerDir;
        this.currentFile = file;
        this.sushiFormatter = new SushiFormatter();
        this.attachedFileOutputStream = new LazyFileOutputStream(file, true);
    }

    @Override
    public SushiFile rotate() throws IOException {
        SushiFile file = null;
        // An open file with events gets its suffix written and is closed before it is handed off.
        if (shouldCloseFile()) {
            closeCurrentFile();
            file = currentFile;
            currentFile = null;
        } else if (fileExists()) {
            // A file restored already finished still holds events to upload; only an empty one
            // is dropped.
            if (currentFile.getEventCount() > 0) {
                file = currentFile;
            } else {
                currentFile.delete();
            }
            currentFile = null;
        }
        return file;
    }

    @Override
    public boolean fileIsEmpty() {
        // A missing file counts as empty.
        return currentFile == null || currentFile.getEventCount() == 0;
    }

    private boolean writeToFile(String string) {
        boolean writeSucceeded = true;

        try {
            // The size grows by the encoded byte count, not the character count; for example, é
            // adds 2 bytes in UTF-8.
            byte[] bytes = string.getBytes(SushiFormatter.CHARSET.name());
            attachedFileOutputStream.write(bytes);
            currentFile.addToFileSize(bytes.length);
        } catch (IOException e) {
            writeSucceeded = false;
            LogcatProxy.log(LogLevel.ERROR, "Writing to file failed", e);
            InternalMetrics.logCounter("sushi_write_to_file_failed_w", 1L);
        }

        return writeSucceeded;
    }

    private boolean fileExists() {
        return currentFile != null;
    }

    private boolean shouldCloseFile() {
        // A restored file that is already complete is not open, which keeps it from getting a
        // second suffix.
        return fileExists() && currentFile.getEventCount() > 0 && currentFile.isOpen();
    }

    private void closeCurrentFile() throws IOException {
        // The suffix must go in before closing so the file holds complete JSON; a failed write
        // here leaves the file open and is reported to the caller.
        if (!writeToFile(sushiFormatter.getFileSuffix())) {
            throw new IOException("Writing the file suffix failed");
        }
        currentFile.close();
        attachedFileOutputStream.close();
    }
}
