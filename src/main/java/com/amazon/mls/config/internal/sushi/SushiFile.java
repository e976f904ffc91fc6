/*
 * Describes one file of persisted events: its backing file, event count, destination region,
 * numeric id, byte length and whether it may still be written. Instances come only from the nested
 * Builder, which checks these values. build copies the builder's working instance, so later
 * builder calls don't change files already built. After building, only the length (through
 * addToFileSize) and the open flag (through close) change. delete removes the backing file from
 * disk and logs rather than throws on failure.
 */
package com.amazon.mls.config.internal.sushi;

import com.amazon.mls.config.internal.core.configuration.Region;
import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;
import com.amazon.mls.config.internal.core.network.SushiEndpoint;

import java.io.File;
import java.util.Locale;

public class SushiFile {
    /**
     * Boxed, and null until withEventCount is called. build unboxes it in the negative check, so
     * withEventCount must be called before build.
     */
    private Integer eventCount;
    private File supportFile;
    private Region destinationRegion;
    private long fileId;
    private long fileLength;
    // Can we write to the file?
    private boolean isOpen = true;

    public static class Builder {

        /**
         * The working instance that the setters write into. build validates it and returns a copy,
         * so one builder can produce several files, and values set earlier carry over into the
         * next build.
         */
        private final SushiFile sushiFile;

        public Builder() {
            sushiFile = new SushiFile();
        }

        /**
         * Throws IllegalArgumentException on a negative count, id or length, or on a null file or
         * region. fileId and fileLength default to zero and isOpen to true, so these may be left
         * unset.
         */
        public SushiFile build() {
            if (sushiFile.eventCount < 0) {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Can't create a SushiFile with a negative event count: %d",
                        sushiFile.eventCount));
            }

            if (sushiFile.supportFile == null) {
                throw new IllegalArgumentException("Can't create a SushiFile with a null supportFile");
            }

            if (sushiFile.destinationRegion == null) {
                throw new IllegalArgumentException("Can't create a SushiFile with a null region");
            }

            if (sushiFile.fileId < 0) {
                throw new IllegalArgumentException(String.format(
                        "Can't create a SushiFile with a negative file Id: %d",
                        sushiFile.fileId));
            }

            if (sushiFile.fileLength < 0) {
                throw new IllegalArgumentException(String.format(
                        "Can't create a SushiFile with a negative file length: %d",
                        sushiFile.fileLength));
            }

            return new SushiFile(sushiFile);
        }

        public Builder withEventCount(final int eventCount) {
            this.sushiFile.eventCount = eventCount;
            return this;
        }

        public Builder withSupportFile(final File supportFile) {
            this.sushiFile.supportFile = supportFile;
            return this;
        }

        public Builder withDestinationRegion(final Region destinationRegion) {
            this.sushiFile.destinationRegion = destinationRegion;
            return this;
        }

        public Builder withFileId(final long fileId) {
            this.sushiFile.fileId = fileId;
            return this;
        }

        public Builder withFileLength(final long fileLength) {
            this.sushiFile.fileLength = fileLength;
            return this;
        }

        public Builder withIsOpen(final boolean isOpen) {
            this.sushiFile.isOpen = isOpen;
            return this;
        }
    }

    private SushiFile() {
    }

    private SushiFile(SushiFile other) {
        supportFile = other.supportFile;
        eventCount = other.eventCount;
        destinationRegion = other.destinationRegion;
        fileId = other.fileId;
        fileLength = other.fileLength;
        isOpen = other.isOpen;
    }

    public Integer getEventCount() {
        return eventCount;
    }

    public Region getRegion() {
        return destinationRegion;
    }

    /**
     * Derives the endpoint from the stored region on each call rather than keeping it in a field.
     */
    public SushiEndpoint getDestinationEndpoint() {
        return SushiEndpoint.getEndpointFromRegion(destinationRegion);
    }

    public long getFileId() {
        return fileId;
    }

    public long getFileLength() {
        return fileLength;
    }

    public File getSupportFile() {
        return supportFile;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void close() {
        isOpen = false;
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "SupportFile: %s; eventCount: %d; region: %s; fileId: %d; fileLength: %d; isOpen: %b",
                supportFile, eventCount, destinationRegion, fileId, fileLength, isOpen);
    }

    /**
     * Adds size to the tracked length without checking its sign or touching the file. For example,
     * a length of 100 reads 120 after addToFileSize(20).
     */
    public void addToFileSize(final long size) {
        fileLength += size;
    }

    /**
     * Removes only the file on disk; the object keeps its fields. A failed delete is logged
     * instead of thrown.
     */
    public void delete() {
        final boolean deleteFailed = !supportFile.delete();
        if (deleteFailed) {
            LogcatProxy.log(LogLevel.ERROR, String.format(Locale.US,
                    "Attempted to delete fle but failed. Path %s",
                    supportFile.getAbsolutePath()));
        }
    }
}
