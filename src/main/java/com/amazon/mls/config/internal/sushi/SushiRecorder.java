/*
 * Persists events through a file writer and ships them in three steps. First it rotates the
 * writer's current file into a ring of archived files. Then it uploads every ring file, and
 * finally it removes the files that were sent or that failed on the client side. A static map
 * keeps one recorder per storage directory. The recorder's own monitor serializes whole uploads.
 * sharedLock guards the writer and the ring only during the rotate-and-snapshot step and the
 * deletion step, so the network calls run without holding it.
 */
package com.amazon.mls.config.internal.sushi;

import android.content.Context;

import com.amazon.mls.config.internal.core.exceptions.ClientSideException;
import com.amazon.mls.config.internal.core.exceptions.ServerSideException;
import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;
import com.amazon.mls.config.internal.core.metrics.InternalMetrics;
import com.amazon.mls.config.internal.core.network.FileUploader;
import com.amazon.mls.config.internal.sushi.storage.FileRing;
import com.amazon.mls.config.internal.sushi.storage.FileRingLoader;
import com.amazon.mls.config.internal.sushi.writer.FileWriter;
import com.amazon.mls.config.internal.sushi.writer.FileWriterLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A sushi recorder is responsible to persist and upload events.
 */
public final class SushiRecorder {

    private final FileUploader fileUploader;
    private final FileWriter fileWriter;
    private final FileRing fileRing;
    private final Context context;

    private final String sourceGroup;
    private final Object sharedLock;
    private final long maxStorageBytes;
    private final File parentDir;

    /**
     * Keyed by directory and guarded by the class monitor in getSushiRecorderInstance.
     */
    private static final Map<File, SushiRecorder> INSTANCES;
    static {
        INSTANCES = new HashMap<>();
    }

    /**
     * Constructor of sushi recorder.
     * @param path Location of the directory sushi recorder will store events to.
     * @param fileUploader File uploader helper for uploading files.
     * @param sourceGroup Valid source group to be populated in metrics.
     * @param maxStorageBytes The maximum amount of bytes SushiRecorder can use to persist events.
     * @param context The application context.
     */
    public SushiRecorder(final File path, final FileUploader fileUploader, final String sourceGroup,
                         final long maxStorageBytes, final Context context) {
        parentDir = path;
        this.sharedLock = new Object();
        this.sourceGroup = sourceGroup;
        this.fileUploader = fileUploader;
        this.context = context;
        this.maxStorageBytes = maxStorageBytes;
        // The writer and the ring are loaded from the same directory, and the ring is capped at
        // maxStorageBytes.
        fileWriter = new FileWriterLoader(path).loadSushiWriter();
        fileRing = new FileRingLoader(parentDir, this.maxStorageBytes).loadFileRing();
    }

    /**
     * If path is already mapped, returns that recorder and ignores sourceGroup, maxStorageBytes
     * and context. The first caller for a directory therefore fixes those values.
     */
    public static SushiRecorder getSushiRecorderInstance(File path, String sourceGroup,
                                                         long maxStorageBytes, Context context) {
        synchronized (SushiRecorder.class) {
            SushiRecorder recorder;
            if (INSTANCES.containsKey(path)) {
                recorder = INSTANCES.get(path);
            } else {
                FileUploader fileUploader = new FileUploader(sourceGroup);
                recorder = new SushiRecorder(path, fileUploader, sourceGroup,
                        maxStorageBytes, context);
                INSTANCES.put(path, recorder);
            }
            return recorder;
        }
    }

    public synchronized void upload() {
        LogcatProxy.logForAutomation("Starting upload of previously persisted events in path "
                + parentDir);
        final List<SushiFile> filesToUpload;
        // Rotation and the snapshot share one lock, so a file rotated here is part of this
        // upload's list.
        synchronized (sharedLock) {
            rotateFile();
            filesToUpload = fileRing.getFiles();
        }

        // Runs outside sharedLock. With FileRingImpl the list is a copy, so files added to the
        // ring in the meantime wait for the next upload.
        final List<SushiFile> filesToDelete = uploadFiles(filesToUpload);

        synchronized (sharedLock) {
            // Deletion passes the same objects the snapshot holds, which lets the ring find and
            // remove them from its own list.
            for (final SushiFile fileToDelete : filesToDelete) {
                fileRing.delete(fileToDelete);
            }
        }
        LogcatProxy.logForAutomation("Completed upload of previously persisted events in path "
                + parentDir);
    }

    public boolean hasEventsReadyForUpload() {
        synchronized (sharedLock) {
            // True when the writer still holds unrotated events or the ring has archived files
            // left.
            return !fileWriter.fileIsEmpty() || fileRing.getFiles().size() > 0;
        }
    }

    /**
     * Returns only the files to drop: those for which the uploader returns true, plus those that
     * failed on the client side. Files with server-side failures stay for a later upload. Any
     * other exception leaves upload before its deletion step, so nothing is deleted in that case.
     */
    private List<SushiFile> uploadFiles(final List<SushiFile> filesToUpload) {
        final List<SushiFile> filesToDelete = new ArrayList<>();
        for (final SushiFile fileToUpload : filesToUpload) {
            boolean shouldDelete = true;

            try {
                // Try to upload this file to server
                shouldDelete = fileUploader.uploadFile(fileToUpload.getSupportFile(),
                        fileToUpload.getDestinationEndpoint());
            } catch (final ClientSideException cs) {
                // We should delete the file if uploading it caused a client-side failure
                shouldDelete = true;
            } catch (final ServerSideException ss) {
                // We shouldn't delete the file if uploading it caused a server-side failure
                shouldDelete = false;
            }

            if (shouldDelete) {
                filesToDelete.add(fileToUpload);
            }
        }

        return filesToDelete;
    }

    private void rotateFile() {
        try {
            // rotate may return null, in which case nothing is added to the ring.
            final SushiFile sushiFile = fileWriter.rotate();
            if (sushiFile != null) {
                addFileForUploadThenDelete(sushiFile);
            }
        } catch (IOException e) {
            // A failed rotation is counted and logged, and the upload still goes ahead with the
            // files already in the ring.
            InternalMetrics.logCounter("sushi_recorder_rotate_failed_e", 1);
            LogcatProxy.log(LogLevel.ERROR, "Failed to rotate fileWriter and add the file " +
                    "to the file ring.", e);
        }
    }

    /**
     * The ring keeps its own archived copy, so the rotated file is deleted right afterwards. The
     * add must come first because archiving reads from that file.
     */
    private void addFileForUploadThenDelete(final SushiFile sushiFile) {
        fileRing.addFile(sushiFile);
        sushiFile.delete();
    }
}
