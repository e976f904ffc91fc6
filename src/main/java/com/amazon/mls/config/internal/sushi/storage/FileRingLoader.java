/*
 * Rebuilds the file ring at startup from the file_ring directory under the given parent.
 * loadFileRing prepares that directory and loads each file whose name parses as
 * v2_<id>_<region>_<count>, deleting every file that does not. It sorts the loaded files by id and
 * passes them to FileRingImpl together with their summed size and the greatest id. An
 * IllegalArgumentException raised along the way, such as setupDir rejecting the directory, yields
 * a DummyFileRing instead.
 */
package com.amazon.mls.config.internal.sushi.storage;

import com.amazon.mls.config.internal.core.configuration.Region;
import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;
import com.amazon.mls.config.internal.core.metrics.InternalMetrics;
import com.amazon.mls.config.internal.sushi.SushiFile;
import com.amazon.mls.config.internal.sushi.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FileRingLoader {

    private final File fileRingDir;
    private final long maxRingSizeBytes;
    /**
     * Total length of the loaded files. loadFiles resets and refills it, so it only holds a valid
     * value after that call in loadFileRing.
     */
    private long ringSizeBytes;
    private final FileRingNameFormatter fileNameFormatter = new FileRingNameFormatter();

    public FileRingLoader(File parentDir, long maxStorageBytes) {
        this.fileRingDir = FileUtils.getChildPath(parentDir, "file_ring");
        this.maxRingSizeBytes = maxStorageBytes;
        LogcatProxy.log("Created Sushi FileRingLoader with parentDir '" + parentDir.getAbsolutePath() +
                "' and maxStorageBytes " + maxStorageBytes);
    }

    public FileRing loadFileRing() {
        FileRing fileRing;

        try {
            FileUtils.setupDir(fileRingDir);

            final LinkedList<SushiFile> files = loadFiles();
            // Ascending id order puts the largest id last, which getIdForLastFile relies on.
            sortFileList(files);
            final long greatestFileId = getIdForLastFile(files);

            fileRing = new FileRingImpl(fileRingDir, files, maxRingSizeBytes, this.ringSizeBytes, greatestFileId);
        } catch (IllegalArgumentException e) {
            fileRing = new DummyFileRing();
            LogcatProxy.log(LogLevel.ERROR,
                            "Failed to load the fil File Ring. Using a Dummy implementation.",
                            e);
            InternalMetrics.logCounter("sushi_ring_load_failed_e", 1L);
        }
        return fileRing;
    }

    private LinkedList<SushiFile> loadFiles() {
        // Reset here so that a second loadFileRing call does not add sizes onto the previous
        // total.
        ringSizeBytes = 0;
        final LinkedList<SushiFile> result = new LinkedList<>();
        for (final File f : FileUtils.listFiles(fileRingDir)) {
            final SushiFile sushiFile = tryLoadFile(f);

            if (sushiFile != null) {
                result.add(sushiFile);
                ringSizeBytes += sushiFile.getFileLength();
            } else {
                LogcatProxy.log(LogLevel.ERROR,
                                String.format(Locale.US,
                                        "Unexpected file name pattern found in file ring dir. Deleting it: %s",
                                        f.getAbsolutePath()));
                // A file that fails to parse is removed so the next load does not meet it again.
                FileUtils.safelyDeleteFromDisk(f);
            }
        }
        return result;
    }

    private boolean isOlderVersion(String version) {
        return !"v2".equals(version);
    }

    private SushiFile tryLoadFile(final File f) {
        SushiFile file = null;

        // With a limit of 4, the last part keeps everything after the third underscore. For
        // v2_17_<region>_42 the parts give version v2, id 17 and event count 42.
        final String[] parts = f.getName().split("_", 4);
        if (parts.length != 4) {
            LogcatProxy.log(String.format(Locale.US, "File %s has bad format", f.getAbsolutePath()));
        } else if (isOlderVersion(parts[0])) {
            LogcatProxy.log(String.format(Locale.US, "File %s has old version", f.getAbsolutePath()));
        } else {
            try {
                final long fileId = Long.parseLong(parts[1]);
                final String region = parts[2];
                final int eventCount = Integer.parseInt(parts[3]);
                // The size comes from the file on disk, not from its name, so the ring total
                // counts the bytes actually stored.
                final long fileLength = f.length();

                file = new SushiFile.Builder()
                        .withEventCount(eventCount)
                        .withDestinationRegion(Region.getRegionFromString(region))
                        .withFileId(fileId)
                        .withFileLength(fileLength)
                        .withSupportFile(f)
                        .build();
            } catch (IllegalArgumentException e) {
                // A non-numeric id or count throws NumberFormatException, a subclass of
                // IllegalArgumentException, so it lands here and the caller deletes the file.
                LogcatProxy.log(String.format(Locale.US, "File %s has bad format", f.getAbsolutePath()));
            }
        }

        return file;
    }

    private void sortFileList(List<SushiFile> files) {
        Collections.sort(files, new Comparator<SushiFile>() {
            @Override
            public int compare(SushiFile f1, SushiFile f2) {
                final Long fileNum1 = f1.getFileId();
                final Long fileNum2 = f2.getFileId();
                // compareTo on the boxed ids gives ascending order without the overflow that
                // subtracting two longs could cause.
                return fileNum1.compareTo(fileNum2);
            }
        });
    }

    private long getIdForLastFile(List<SushiFile> files) {
        // An empty list yields 0; otherwise the result is the id of the last entry, which is the
        // largest after sorting.
        return files.size() == 0 ? 0 : files.get(files.size() - 1).getFileId();
    }

}
