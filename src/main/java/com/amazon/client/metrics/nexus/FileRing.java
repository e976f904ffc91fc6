/*
 * Stores metric events in a ring of numbered files named "file." plus a 19-digit zero-padded
 * number, with an optional ".gz" suffix, inside a subdirectory of the app's files directory. The
 * first public call runs ensureInitialized, which scans that directory, sorts the matching files
 * oldest first and totals their bytes into mRingSize. A single shared Writer appends to the newest
 * uncompressed file. rotateRing gzips that file in place of the original and starts the next
 * number. Readers walk getFiles and remove entries with deleteFile or deleteOldest, which keep
 * mRingSize in step. The listener is told when the current file has vanished.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.thirdparty.MetricEvent;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * A ring of files designed to store metrics events.
 */
class FileRing {

    /**
     * Group 1 is the file number, e.g. "file.0000000000000000007.gz" gives 7; the leading zeros
     * from the %019d naming parse away in Long.valueOf.
     */
    private static final Pattern FILENAME_PATTERN =
            Pattern.compile("file\\.([\\d]+)(?:\\.gz)?");

    /**
     * Fixed at construction as the mName folder under the app files directory.
     */
    private final File mFileDir;
    private final Context mContext;
    private final NexusMetricHelper mMetricHelper;
    private final String mName;
    /**
     * Ring entries ordered by file number, oldest first; the last entry is the file being written
     * unless it is a ".gz" or was removed from disk. It stays null until initialize runs, so
     * callers go through ensureInitialized before touching it.
     */
    private LinkedList<File> mOrderedFiles;
    private Writer mWriter;
    /**
     * Bytes in the current file: write adds to it, createNewFile resets it to 0, and initialize
     * seeds it from the newest file.
     */
    private long mCurrentFileSize = 0;
    /**
     * Running byte total of all ring files; write adds to it, deleteFile subtracts, and a kept
     * gzip adds its compressed length.
     */
    private long mRingSize = 0;
    /**
     * Highest number handed out; createNewFile increments it before building the name, so new
     * files sort after every existing one.
     */
    private long mCurrentFileNum = 0;
    /**
     * Volatile so a reader outside the lock sees the flag that initialize sets as its final step.
     */
    private volatile boolean mIsInitialized = false;
    /**
     * write and rotateRing call this without a null check, so it has to be set before either path
     * finds the current file missing.
     */
    private IFileStateChangeListener mFileStateChangeListener;

    /**
     * No disk access here; the directory scan waits for the first ensureInitialized call.
     */
    protected FileRing(Context context, NexusMetricHelper metricHelper, String name) {
        mContext = context;
        mName = name;
        mMetricHelper = metricHelper;
        mFileDir = getFileDir();
    }

    public void setFileStateChangeListener(IFileStateChangeListener fileStateChangeListener) {
        this.mFileStateChangeListener = fileStateChangeListener;
    }

    /**
     * Returns the file number part of the file if it exists and is part of the ring, else null
     */
    public static Long getFileNum(File file) {
        // Returns null for a null argument, a missing file, or a name outside the pattern, e.g.
        // "message-timestamps.…" gives null and "file.0000000000000000012" gives 12.
        Long fileNum = null;

        if (file == null || !file.exists()) {
            return fileNum;
        }

        final Matcher fileNameMatcher = FILENAME_PATTERN.matcher(file.getName());
        if (fileNameMatcher.matches()) {
            // file is part of the FileRing
            fileNum = Long.valueOf(fileNameMatcher.group(1));
        }

        return fileNum;
    }

    /**
     * Returns the file number for a file whose name matches the ring pattern, even if the file
     * no longer exists
     * @return file number for deleted files
     */
    public static Long getFileNumForDeletedFile(File file) {
        // Same parse as getFileNum without the existence check, so the number of an already
        // deleted file can still be recovered.
        Long fileNum = null;

        if (file == null) {
            return fileNum;
        }

        final Matcher fileNameMatcher = FILENAME_PATTERN.matcher(file.getName());
        if (fileNameMatcher.matches()) {
            fileNum = Long.valueOf(fileNameMatcher.group(1));
        }

        return fileNum;
    }


    /**
     * True only when the newest entry exists on disk and is not gzipped; the getCurrentFile call
     * also triggers initialization.
     */
    public boolean doesCurrentFileExist() {
        return getCurrentFile() != null;
    }


    /**
     * Reads mOrderedFiles directly, so the ring must already be initialized before this is called.
     */
    public void updateCurrentFile() throws IOException {
        if (!mOrderedFiles.isEmpty()) {
            File f = mOrderedFiles.getLast();
            // Drops a newest entry that has vanished from disk; ".gz" entries are left in the list
            // even when missing.
            if (!f.exists() && !f.getName().endsWith(".gz")) {
                mOrderedFiles.remove(f);
            }
        }
        if (mWriter != null) {
            // The writer then creates a fresh numbered file if no writable current file remains.
            mWriter.updateCurrentFile();
        }
    }

    /**
     * Removes the companion timestamp file of an event file; a missing one only logs a warning.
     */
    void deleteTimestampFile(File eventFile) {
        final File timestampFile = getTimestampFile(eventFile);
        if (timestampFile.exists()) {
            final boolean deleted = timestampFile.delete();
            if (!deleted) {
                Log.e(Constants.TAG, "Failed to delete timestamp file: "
                        + timestampFile.getAbsolutePath());
            }
        } else {
            Log.w(Constants.TAG, "No timestamp file existed for event file: " +
                    eventFile.getAbsolutePath());
        }
    }

    File getTimestampFile(File eventFile) {
        // The timestamp name reuses the event file's number, e.g. file.0000000000000000005 or
        // file.0000000000000000005.gz maps to message-timestamps.0000000000000000005.
        return new File(getFileDir(), String.format(Locale.US,
                "message-timestamps.%019d", getFileNum(eventFile)));
    }

    /**
     * Open a writer to the file ring. A single writer is needed.
     *
     * @return The writer that should be used to write to the file ring.
     */
    public Writer openForWriting() throws IOException {
        // Initialization happens before the lock, so the first Writer sees a populated
        // mOrderedFiles.
        ensureInitialized();
        synchronized (this) {
            // Lazily creates the single shared Writer; constructing it opens or creates the
            // current file.
            if (mWriter == null) {
                mWriter = new Writer();
            }
            return mWriter;
        }
    }

    public List<File> getFiles() {
        ensureInitialized();
        // Returns the live internal list, not a copy, so deleteFile and rotation change what a
        // caller is iterating.
        return mOrderedFiles;
    }

    public File getCurrentFile() {
        ensureInitialized();
        File f = mOrderedFiles.isEmpty() ? null : mOrderedFiles.getLast();
        // A null result means there is no writable current file: the newest entry is compressed or
        // gone.
        if (f != null && (f.getName().endsWith(".gz") || !f.exists())) {
            // gzip file OR deleted file
            f = null;
        }
        return f;
    }

    public State getState() {
        ensureInitialized();
        // Copies the two counters as they are at this moment.
        return new State(mCurrentFileSize, mRingSize);
    }

    /**
     * Delete the oldest of the in order files.
     *
     * @return whether the oldest file was deleted.
     */
    public boolean deleteOldest() {
        ensureInitialized();
        // LinkedList.getFirst throws NoSuchElementException when the ring is empty.
        return deleteFile(mOrderedFiles.getFirst());
    }

    public synchronized boolean deleteFile(File file) {
        ensureInitialized();
        boolean deleted = false;
        // contains compares File paths, so the argument must name the same path as the ring entry.
        if (mOrderedFiles.contains(file)) {
            // The length is read before deletion, since a deleted file reports 0.
            final long fileSize = file.length();
            final boolean fileDeletedFromFileSystem = file.delete();
            if (fileDeletedFromFileSystem) {
                // The ring size shrinks only when the file really left the disk.
                mRingSize -= fileSize;
                mOrderedFiles.remove(file);
                deleted = true;
                Log.i(Constants.TAG, "Successfully deleted File part of the ring: " +
                        file.getAbsolutePath());
            } else {
                Log.e(Constants.TAG, "Failed to delete File part of the ring: " +
                        file.getAbsolutePath());
                // A file that cannot be deleted is still dropped from the ring so it is not
                // offered again, while mRingSize keeps its bytes.
                mOrderedFiles.remove(file);
            }
        } else {
            Log.w(Constants.TAG, "Tried to delete File not part of the ring: " +
                    file.getAbsolutePath());
        }
        return deleted;
    }

    /**
     * Synchronized so concurrent first callers scan the directory only once.
     */
    private synchronized void ensureInitialized() {
        if (!mIsInitialized) {
            Log.i(Constants.TAG, "File ring not initialized, initializing");
            initialize();
        }
    }

    private void initialize() {
        // Keeps only existing, writable, non-directory entries whose names match FILENAME_PATTERN.
        File[] files = mFileDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean accept;
                final File file = new File(dir, filename);
                if (!file.exists()) {
                    Log.w(Constants.TAG, "File does not exist, ignoring " +
                            file.getAbsolutePath());
                    accept = false;
                } else if (!file.canWrite()) {
                    Log.w(Constants.TAG, "Cannot write to file, ignoring " +
                            file.getAbsolutePath());
                    accept = false;
                } else if (file.isDirectory()) {
                    Log.i(Constants.TAG, "File is a directory, ignoring " +
                            file.getAbsolutePath());
                    accept = false;
                } else {
                    accept = FILENAME_PATTERN.matcher(filename).matches();
                }
                return accept;
            }
        });

        // listFiles returns null when the directory is missing or cannot be read; the ring then
        // starts empty.
        if (null == files) {
            Log.e(Constants.TAG, String.format("Failed to load FileRing " +
                    "files for mFileDir.path=%s. Using empty list!", mFileDir.getAbsolutePath()));
            files = new File[0];
        }

        // Sorting by number, not by name, puts e.g. file.…3.gz before file.…4 regardless of
        // suffix.
        sortFileArray(files);

        mOrderedFiles = new LinkedList<>();
        mRingSize = 0;
        // Compressed and uncompressed files both count toward mRingSize.
        for (File file : files) {
            mRingSize += file.length();
            mOrderedFiles.add(file);
            Log.i(Constants.TAG, "Found existing file at " + file.getAbsolutePath());
        }

        Log.i(Constants.TAG, String.format("Found %d files in ring, total size %d bytes",
                mOrderedFiles.size(), mRingSize));

        // Continue from the size and number of the newest file
        if (!mOrderedFiles.isEmpty()) {
            // Resumes from the newest file, so if the newest is file.…9.gz, the next createNewFile
            // makes file.…10.
            mCurrentFileSize = mOrderedFiles.getLast().length();
            mCurrentFileNum = getFileNum(mOrderedFiles.getLast());
        }
        // Set only after the list and counters are complete.
        mIsInitialized = true;
    }

    private void sortFileArray(File[] files) {
        Arrays.sort(files, new Comparator<File>() {

            @Override
            public int compare(final File f1, final File f2) {
                // The filter already required matching names, so a null here means a file vanished
                // after listing; such pairs compare as equal.
                int result = 0;
                final Long f1Num = getFileNum(f1);
                final Long f2Num = getFileNum(f2);
                if (f1Num != null && f2Num != null) {
                    result = f1Num.compareTo(f2Num);
                } else {
                    Log.e(Constants.TAG, String.format("Unexpected failure " +
                            "to match file name to pattern, f1: %s, f2: %s", f1.getName(), f2.getName()));
                }
                return result;
            }
        });
    }

    private File getFileDir() {
        // Only builds the path; the directory is not created here.
        return new File(mContext.getFilesDir(), mName);
    }

    /**
     * Value returned by getState: current file bytes and total ring bytes.
     */
    public static class State {
        public final long mFileSize;
        public final long mRingSize;

        public State(long fileSize, long ringSize) {
            mFileSize = fileSize;
            mRingSize = ringSize;
        }
    }

    /**
     * Writer to the file ring.
     */
    public class Writer implements Closeable {

        /**
         * Buffered stream on the current file; it is null before opening and after close or
         * rotation until reopened.
         */
        private OutputStream mOutputStream;

        /**
         * Opens the newest uncompressed file for appending or starts a new one.
         */
        private Writer() throws IOException {
            initialize();
        }


        /**
         * Creates a new file only when the newest entry is missing or gzipped.
         */
        public void updateCurrentFile() throws IOException {
            if (!doesCurrentFileExist()) {
                createNewFile();
            }
        }

        public synchronized Writer write(byte[] value) throws IOException {
            // When the current file is gone or compressed, the listener is told before anything is
            // written.
            if (!doesCurrentFileExist()) {
                mFileStateChangeListener.onCurrentFileDeleted();
            }
            // After close or on first use, initialize reopens the newest file or makes a new one.
            if (mOutputStream == null) {
                initialize();
            }
            mOutputStream.write(value);  // buffered write


            // Counters grow by the payload length, e.g. 200 bytes written to a 1000-byte file
            // makes mCurrentFileSize 1200.
            mCurrentFileSize += value.length;
            mRingSize += value.length;

            // Flushing each write puts the bytes in the file, so File.length and later gzip reads
            // see them.
            mOutputStream.flush();

            return this;
        }

        @Override
        public synchronized void close() throws IOException {
            // Safe to call twice; the next write reopens through initialize.
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
        }

        /**
         * Gzips (compresses) the last file. Once compression is complete, the gzipped file is
         * added to the ring buffer and the original part file is deleted. A new part file is then
         * created and available for writing again after this method returns.
         */
        public synchronized Writer rotateRing() throws IOException {
            ensureInitialized();
            // An empty current file is left as is and no new file is created.
            if (mCurrentFileSize == 0) {
                Log.w(Constants.TAG, "Tried to rotate, but current file is empty, no op");
            }
            else if (!doesCurrentFileExist()) {
                // The current file has vanished, so there is nothing to compress; the listener
                // handles recovery.
                mFileStateChangeListener.onCurrentFileDeleted();
            } else {
                try {
                    // Flush the last file
                    if (mOutputStream != null) {
                        // Closing flushes buffered bytes so the gzip copy reads the whole file.
                        mOutputStream.close();
                        mOutputStream = null;
                    }

                    // gzip the last part file and delete the uncompressed source;
                    // the gzip is kept only if ALL bytes were copied.
                    if (!mOrderedFiles.isEmpty()) {
                        // Because doesCurrentFileExist passed, the last entry is the uncompressed
                        // current file.
                        tryGzipFile(mOrderedFiles.getLast());
                    }

                } finally {
                    // In finally so a new numbered file is started even when closing the stream or
                    // compressing throws.
                    createNewFile();
                }
            }
            return this;
        }

        /**
         * Picks one of three cases: an empty ring or a vanished newest file gets a new file, a
         * gzipped newest gets a new file, and otherwise the newest file is reopened.
         */
        private void initialize() throws IOException {
            if (mOrderedFiles.isEmpty()) {
                createNewFile();
            } else {
                File curFile = mOrderedFiles.getLast();
                if (!curFile.exists()) {
                    mOrderedFiles.remove(curFile);
                    createNewFile();
                } else if (curFile.getName().endsWith(".gz")) {
                    Log.i(Constants.TAG, "Most recent file in ring is a GZIP file, creating a new " +
                            "file. GZIP file: " + curFile.getAbsolutePath());
                    createNewFile();
                } else {
                    // Resyncs the counter from the reopened file's name.
                    mCurrentFileNum = getFileNum(curFile);
                    // Append mode keeps the events already in the file.
                    final FileOutputStream fileOutputStream = new FileOutputStream(curFile, true);
                    mOutputStream = new BufferedOutputStream(fileOutputStream);
                    Log.i(Constants.TAG, "Opened file for writing: " + curFile.getAbsolutePath());
                }
            }
        }

        /**
         * Any open stream is closed first; a close failure is logged and the old stream is still
         * dropped.
         */
        private void createNewFile() throws IOException {
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                    Log.w(Constants.TAG, "Failed to close previous part file stream", e);
                }
                mOutputStream = null;
            }
            // E.g. a counter of 41 yields file.0000000000000000042.
            mCurrentFileNum++;
            final File newFile = new File(mFileDir,
                    String.format(Locale.US, "file.%019d", mCurrentFileNum));
            // Without append, an existing file of the same name is truncated.
            final FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            mOutputStream = new BufferedOutputStream(fileOutputStream);

            // The stream has created the file, so getFileNum can see it and reads back the same
            // number.
            mCurrentFileNum = getFileNum(newFile);
            mOrderedFiles.addLast(newFile);
            // mRingSize is unchanged because the new file is empty.
            mCurrentFileSize = 0;
        }

        /**
         * This method tries to gzip the entire file and ensures that all bytes are copied.
         */
        void tryGzipFile(File src) {
            // The compressed copy keeps the source's name plus ".gz", so it still matches
            // FILENAME_PATTERN and sorts under the same number.
            final String gzipFilePath = src.getAbsolutePath() + ".gz";
            FileOutputStream outputStream = null;
            GZIPOutputStream gzipOutputStream = null;
            FileInputStream fis = null;
            // read 1kb chunks
            final byte[] buf = new byte[1024];
            long fileLen = 0;
            boolean success = true;
            Exception failure = null;
            try {
                // false indicates we DON'T want to append. We want to overwrite if existing.
                outputStream = new FileOutputStream(gzipFilePath, false);
                gzipOutputStream = new GZIPOutputStream(outputStream, 1024);
                fis = new FileInputStream(src);
                int len;
                // fileLen counts every byte read; cleanUpAfterGzip compares it to the source
                // length to confirm a full copy.
                while ((len = fis.read(buf)) > 0) {
                    gzipOutputStream.write(buf, 0, len);
                    fileLen += len;
                }
            } catch (Exception e) {
                failure = e;
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    // Closing the gzip stream writes its trailer and closes the file stream
                    // beneath it; the file stream is closed directly only when the gzip stream was
                    // never built.
                    if (gzipOutputStream != null) {
                        gzipOutputStream.close();
                    } else if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    // A failed close also counts as failure, since the ".gz" may be incomplete.
                    failure = e;
                }
            }
            if (failure != null) {
                Log.w(Constants.TAG, "Exception gzipping file, continuing on", failure);
                success = false;
            }
            // Runs on both paths, with success false after any exception.
            cleanUpAfterGzip(success, src, fileLen);
        }

        /**
         * This method cleans up after gzipping a file. The source uncompressed file is always
         * deleted first. If the gzip was successful, the gzipped file is then added to the ring
         * buffer; otherwise the gzipped file is deleted.
         */
        void cleanUpAfterGzip(boolean success, File src, long bytesWritten) {
            // Read before deleteFile removes src; the gzip is kept only if bytesWritten equals
            // this, e.g. 5000 bytes read from a 5000-byte file.
            final long srcFileLen = src.length();
            final String uncompressedFileName = src.getName();
            final File gzipFile = new File(src.getAbsolutePath() + ".gz");
            // Filled with Success and CompressionRatio or with Failure, then recorded once at the
            // end.
            MetricEvent metricEvent = mMetricHelper.createMetricEvent(NexusMetricHelper.MetricOperation.GZIP, mName);

            /**
             * FIRST delete the uncompressed file to free up space.
             */
            // deleteFile also updates the ring length for us
            deleteFile(src);

            /**
             * SECOND add the gzipped file to the ring (if it exists) so it can be read later.
             */
            if (success && gzipFile.exists() && bytesWritten == srcFileLen) {
                // add to list of files to read in the ring
                mOrderedFiles.addLast(gzipFile);
                // update the ringlen
                mRingSize += gzipFile.length();
                Log.i(Constants.TAG, String.format("Successfully compressed file %s; original size: %d bytes; new size: %d bytes",
                        gzipFile.getAbsolutePath(), bytesWritten, gzipFile.length()));
                Log.i(Constants.TAG, String.format("New ring size: %d bytes", mRingSize));
                metricEvent.addCounter("Success", 1.0);
                // Original size over compressed size, e.g. 5000 / 1000 gives 5.0.
                float ratio = (float) srcFileLen / gzipFile.length();
                metricEvent.addCounter("CompressionRatio", ratio);
            } else {
                metricEvent.addCounter("Failure", 1.0);
                Log.w(Constants.TAG, String.format("Failed to gzip file %s; total bytes written: %d; deleting " +
                        "failed gzip file", uncompressedFileName, bytesWritten));
                // The failed gzip's timestamp file shares its number and is removed with it.
                deleteTimestampFile(gzipFile);
                final boolean deleted = gzipFile.delete();
                if (!deleted) {
                    Log.w(Constants.TAG, "Failed to delete gzip file");
                }
            }
            mMetricHelper.record(metricEvent);
        }
    }

    /**
     * Holds the context and metric helper so rings can be made by name; each create returns a new
     * FileRing with no caching.
     */
    public static class Factory {

        private final Context mContext;
        private final NexusMetricHelper mMetricHelper;

        public Factory(final Context context, final NexusMetricHelper metricHelper) {
            this.mContext = context;
            this.mMetricHelper = metricHelper;
        }

        public FileRing create(final String name) {
            return new FileRing(mContext, mMetricHelper, name);
        }
    }

}
