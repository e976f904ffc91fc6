/*
 * Keeps a bounded, oldest-first queue of gzip archives in one directory, along with a running byte
 * total. addFile checks the incoming file and archives it under a name built from a fresh id, its
 * region and its event count. It then appends the archive, drops zero-length entries and evicts
 * from the head until the total fits the cap. Validation and archiving errors during an add are
 * logged and counted rather than thrown, and delete logs its own errors.
 */
package com.amazon.mls.config.internal.sushi.storage;

import com.amazon.mls.config.internal.core.exceptions.ClientSideException;
import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;
import com.amazon.mls.config.internal.core.metrics.InternalMetrics;
import com.amazon.mls.config.internal.sushi.SushiFile;
import com.amazon.mls.config.internal.sushi.util.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

class FileRingImpl implements FileRing {

    /**
     * The last id handed out. It starts from the loaded value and is raised before each archive
     * attempt, so ids stay unique even when a failed attempt leaves a gap.
     */
    private long greatestFileId;
    private final long maxRingSizeBytes;
    private final File fileRingDir;
    /**
     * Sum of the recorded archive lengths, compared with maxRingSizeBytes during eviction.
     */
    private long ringSizeBytes;
    private final LinkedList<SushiFile> files;
    private final FileRingNameFormatter fileNameFormatter;

    FileRingImpl(final File fileRingDir, final LinkedList<SushiFile> files, final long maxRingSizeBytes,
                 final long ringSizeBytes, final long greatestFileId) {
        this.files = files;
        this.ringSizeBytes = ringSizeBytes;
        this.fileRingDir = fileRingDir;
        this.greatestFileId = greatestFileId;
        this.maxRingSizeBytes =maxRingSizeBytes;
        this.fileNameFormatter = new FileRingNameFormatter();
    }

    @Override
    public void addFile(final SushiFile sushiFile) {
        try {
            validateFile(sushiFile);
            addFileToRing(sushiFile);
            enforceRingRestrictions();
        } catch (final IllegalArgumentException | ClientSideException ex) {
            LogcatProxy.log(LogLevel.ERROR, "Exception encountered while adding file to ring.", ex);
            InternalMetrics.logCounter("sushi_ring_add_file_failed_w", 1);
        }
    }

    @Override
    public List<SushiFile> getFiles() {
        // Returns a new list holding the same SushiFile objects. Callers can iterate over it while
        // the ring changes and can pass its entries back to delete.
        return new LinkedList<>(this.files);
    }

    @Override
    public void delete(final SushiFile sushiFile) {
        try {
            // The recorded length is subtracted before the entry is removed, and the file on disk
            // is deleted last.
            ringSizeBytes -= sushiFile.getFileLength();
            files.remove(sushiFile);
            sushiFile.delete();
        } catch (final Exception ex) {
            LogcatProxy.log(LogLevel.ERROR, "Exception while trying to delete file from the ring!", ex);
        }
    }

    private void validateFile(final SushiFile sushiFile) throws IllegalArgumentException {
        File realSupportFile = sushiFile.getSupportFile();
        long sizeBytes = realSupportFile.length();
        // A length of zero covers both empty and missing files, since File.length reports zero for
        // a file that doesn't exist. Directories are rejected only when the file is marked open.
        if ((sushiFile.isOpen() && realSupportFile.isDirectory()) || sizeBytes == 0) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "Can't use a directory, empty or missing file! Path = %s",
                    realSupportFile.getAbsolutePath()));
        }
    }

    private void addFileToRing(final SushiFile sushiFile) throws ClientSideException {
        greatestFileId++;

        // Archive this file then add it to our linked list of files
        final SushiFile archivedFile = archiveFile(sushiFile);

        // The compressed length, not the source length, counts toward the cap.
        ringSizeBytes += archivedFile.getFileLength();
        this.files.addLast(archivedFile);
    }

    private SushiFile archiveFile(final SushiFile sushiFile) throws ClientSideException {
        // Generate which file to write to
        final File archivedFile = FileUtils.getChildPath(fileRingDir,
                fileNameFormatter.getFileName(greatestFileId, sushiFile.getRegion(),
                        sushiFile.getEventCount()));

        // Throws ClientSideException on a write failure or a byte-count mismatch, and addFile
        // catches it. The archive then takes the source's event count and region and is marked
        // closed.
        FileArchiver.archiveFile(sushiFile.getSupportFile(), archivedFile);

        // Create a SushiFile object for our archived file
        final SushiFile archivedSushiFile = new SushiFile.Builder()
                .withSupportFile(archivedFile)
                .withFileId(greatestFileId)
                .withFileLength(archivedFile.length())
                .withEventCount(sushiFile.getEventCount())
                .withIsOpen(false)
                .withDestinationRegion(sushiFile.getRegion())
                .build();

        return archivedSushiFile;
    }

    private void enforceRingRestrictions() {
        // Zero-length archives are dropped before the size check, and their recorded lengths are
        // subtracted from the total first.
        deleteEmptyFiles();
        enforceSizeRestriction();
    }

    private void deleteEmptyFiles() {
        // Iterate over a copy since delete() removes from the list
        for (final SushiFile ringFile : new LinkedList<>(files)) {
            if (ringFile.getSupportFile().length() == 0) {
                delete(ringFile);
            }
        }
    }

    private void enforceSizeRestriction() {
        // Iterate over a copy since delete() removes from the list
        final Iterator<SushiFile> filesIt = new LinkedList<>(files).iterator();
        // Evicts from the head, where the oldest archives sit, until the total fits. With a
        // 100-byte cap and archives of 40, 40 and 40 bytes, one deletion brings 120 down to 80. A
        // single archive larger than the cap is itself evicted once the older ones are gone.
        while (ringSizeBytes > maxRingSizeBytes && filesIt.hasNext()) {
            final SushiFile futureFile = filesIt.next();
            delete(futureFile);
        }
    }
}
