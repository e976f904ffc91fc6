/*
 * Stores one producer's metric events on disk in a FileRing and hands the closed files to the
 * upload side. EventWriter appends each event into the ring's current file as one JSON object of
 * the form {"events":[e1,e2,...]}. It writes one timestamp line per event into a matching
 * message-timestamps file under a per-producer directory. Per-file event counts go to
 * SharedPreferences named after the producer. mEventCount, the count of events in the current
 * file, is shared by the writer, rotate() and the upload methods: zero means the next event must
 * open a new JSON array. Before a write, the writer rotates on count or size limits; after it, the
 * oldest files are dropped while the ring exceeds its size limit. getEventFilesForUpload closes
 * the current file by rotating, then returns the closed files with counts and timestamps.
 * deleteFile removes an uploaded file and its timestamp file.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.client.metrics.thirdparty.MetricEvent;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Registered as the ring's state listener in the constructor, so deletion of the current file
 * reaches onCurrentFileDeleted.
 */
class NexusEventStorageImplementation implements IFileStateChangeListener {

    private final Context mContext;
    private final String mProducerId;
    /**
     * Reused while open; openForWriting replaces it once it is null or closed.
     */
    private EventWriter mEventWriter;
    private final NexusMetricHelper mMetricHelper;
    private final Executor mExecutor;
    private final FileRing mFileRing;
    private final RunContextHolder mRunContextHolder;
    private final SharedPreferences mSharedPrefs;
    /**
     * Guards mEventCountMap. writeEvent fills the map inside this lock and the executor-run flush
     * drains it under the same lock.
     */
    private final Object mEventCountLock = new Object();
    /**
     * Copies every pending count (key is the file number as a string) into preferences, applies
     * them asynchronously and empties the map. The map keeps only the latest count per file, so
     * queued runs collapse. For example, three writes to file 7 leave {7=3}; the first run stores
     * "7"->3 and later runs find an empty map.
     */
    private final Runnable mUpdateEventCount = new Runnable() {
        @Override
        public void run() {
            SharedPreferences.Editor editor = NexusEventStorageImplementation.this.mContext.getSharedPreferences(
                    "nexus-event-counts-" + NexusEventStorageImplementation.this.mProducerId,
                    Context.MODE_PRIVATE).edit();
            synchronized (NexusEventStorageImplementation.this.mEventCountLock) {
                for (Map.Entry<Long, Integer> entry : NexusEventStorageImplementation.this.mEventCountMap.entrySet()) {
                    editor.putInt(String.valueOf(entry.getKey()), entry.getValue());
                }
                try {
                    editor.apply();
                    NexusEventStorageImplementation.this.mEventCountMap.clear();
                } catch (NullPointerException e) {
                    Log.e(Constants.TAG, "Failed to save the nexus event count map to SharedPreferences.", e);
                }
            }
        }
    };
    /**
     * Events in the current ring file. Reset to zero by rotate() and updateCurrentFilesState().
     */
    private int mEventCount = 0;
    /**
     * Counts written but not yet copied to preferences, keyed by ring file number.
     */
    private final Map<Long, Integer> mEventCountMap = new HashMap<>();
    private RecordsCountProvider mRecordsCountProvider;

    /**
     * maxEventCount and maxFileSize are checked before each write to decide rotation.
     * maxCompressedRingSize is checked after each write to drop old files.
     */
    public static class Config {
        public final long maxCompressedRingSize;
        public final long maxFileSize;
        public final int maxEventCount;

        public Config(long maxCompressedRingSize, long maxFileSize, int maxEventCount) {
            this.maxCompressedRingSize = maxCompressedRingSize;
            this.maxFileSize = maxFileSize;
            this.maxEventCount = maxEventCount;
        }

    }

    public static class Factory {
        private final Context mContext;
        private final NexusMetricHelper mMetricHelper;
        private final Executor mExecutor;
        private final FileRing.Factory mFileRingFactory;
        private final RecordsCountProvider.Factory mRecordsCountProviderFactory;

        public Factory(Context context, NexusMetricHelper metricHelper, Executor executor, FileRing.Factory fileRingFactory, RecordsCountProvider.Factory fileRingStateProviderFactory) {
            mContext = context;
            mMetricHelper = metricHelper;
            mExecutor = executor;
            mFileRingFactory = fileRingFactory;
            mRecordsCountProviderFactory = fileRingStateProviderFactory;
        }

        /**
         * The ring, preferences name, timestamp directory and records-count provider are all
         * derived from producerId, so each producer's storage is kept apart.
         */
        public NexusEventStorageImplementation create(String producerId, RunContextHolder runContextHolder) {
            return new NexusEventStorageImplementation(mContext, mMetricHelper, mExecutor,
                    producerId, mFileRingFactory.create(producerId), runContextHolder, mRecordsCountProviderFactory);
        }
    }

    private NexusEventStorageImplementation(final Context context, final NexusMetricHelper metricHelper, final Executor executor, 
                final String producerId, final FileRing fileRing, final RunContextHolder runContextHolder, final RecordsCountProvider.Factory fileRingStateProviderFactory) {
        mContext = context;
        mProducerId = producerId;
        mMetricHelper = metricHelper;
        mExecutor = executor;
        mFileRing = fileRing;
        mRunContextHolder = runContextHolder;
        mSharedPrefs = mContext.getSharedPreferences("nexus-event-counts-" + mProducerId, Context.MODE_PRIVATE);
        // Restores the count for the current file after a restart, so the next event is appended
        // with a comma instead of opening a second array. If the current file's number cannot be
        // parsed, the count starts at zero.
        final Long fileNum = FileRing.getFileNum(mFileRing.getCurrentFile());
        if (fileNum == null) {
            mEventCount = 0;
        } else {
            mEventCount = mSharedPrefs.getInt(String.valueOf(fileNum), 0);
        }
        mFileRing.setFileStateChangeListener(this);
        mRecordsCountProvider = fileRingStateProviderFactory.create(producerId);
    }

    /**
     * Opens this event ring for writing, reusing the existing EventWriter while it is open.
     */
    public EventWriter openForWriting(Config config) throws IOException {
        // While the existing writer is open, it is returned as is and the passed config is not
        // applied.
        if (mEventWriter == null || !mEventWriter.mIsOpen) {
            mEventWriter = new EventWriter(config);
        }
        return mEventWriter;
    }

    /**
     * Resets the count before the ring picks a new current file, so the next event opens a fresh
     * array. It then makes the writer drop the timestamp file of the previous number.
     */
    private void updateCurrentFilesState() throws IOException {
        mEventCount = 0;
        mFileRing.updateCurrentFile();
        if (mEventWriter != null) {
            mEventWriter.updateCurrentTimestampFile();
        }
    }

    /**
     * Uses the deleted-file number parser, so files the ring no longer lists can still have their
     * timestamp file removed.
     */
    private void updateGzipFilesState(File file) {
        final Long fileNum = FileRing.getFileNumForDeletedFile(file);
        if(fileNum != null) {
            deleteTimeStampFile(fileNum);
        }
    }

    @Override
    public void onCurrentFileDeleted() throws IOException {
        updateCurrentFilesState();
    }

    /**
     * Gets the files that can be safely uploaded to the server.
     */
    public List<EventFile> getEventFilesForUpload() throws IOException {
        // When true, the last file returned by the ring is left out of the upload list.
        boolean addressLastFile = false;

        // The one-time upgrade sync runs before any rotation here, so it counts the files as they
        // were.
        syncOnRecordsCountUpgradeIfNecessary();

        if (!mFileRing.doesCurrentFileExist()) {
            updateCurrentFilesState();
        }

        // If we have events in the latest file, we should try to rotate so we don't
        // miss them when uploading.
        if (mEventCount > 0) {
            // Rotating appends "]}" to the current file and starts a new empty one. The new file
            // is last in the ring and is then dropped from the list. If rotation throws,
            // addressLastFile stays false, so the last file stays in the list.
            final MetricEvent metricEvent = mMetricHelper.createMetricEvent(NexusMetricHelper.MetricOperation.ROTATE, mProducerId);
            metricEvent.addCounter("Rotate.Upload", 1);

            try {
                rotate();
                addressLastFile = true;
                metricEvent.addCounter("Success", 1);
            } catch (IOException e) {
                metricEvent.addCounter("Failure", 1);
                metricEvent.addCounter("Failure.Exception", 1);

                // Even if the rotate failed, we can still upload what we have.
                Log.w(Constants.TAG, "Failed to rotate file ring, some of the most recent events may not be uploaded; producerId=" + mProducerId, e);
            } finally {
                mMetricHelper.record(metricEvent);
            }
        } else {
            // With no events in the current file, the last ring file is left out as it stands.
            addressLastFile = true;
        }

        // Get all files in the ring that can be uploaded.
        List<File> eventFilePaths = mFileRing.getFiles();
        if (eventFilePaths.isEmpty()) {
            // No files to upload.
            return Collections.emptyList();
        }

        // Remove the last file in the ring since it may still be in active use.
        if (addressLastFile) {
            // Example: ring files [f1, f2, f3] become [f1, f2].
            eventFilePaths = eventFilePaths.subList(0, eventFilePaths.size() - 1);
        }

        // For each file, get the event count from the shared prefs.
        List<EventFile> eventFiles = new ArrayList<EventFile>(eventFilePaths.size());
        Log.i(Constants.TAG, String.format(Locale.US, "Found %d event files to upload", eventFilePaths.size()));
        final SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                "nexus-event-counts-" + mProducerId,
                Context.MODE_PRIVATE);
        // Preferences are read once into a snapshot shared by every file in the loop.
        final Map<String, ?> allPrefs = sharedPrefs.getAll();

        // An explicit iterator lets files with unparsable names be removed from the list during
        // the loop. Their timestamp files are deleted through updateGzipFilesState.
        for (Iterator<File> it = eventFilePaths.iterator(); it.hasNext(); ) {
            final File eventFilePath = it.next();
            Long fileNum = FileRing.getFileNum(eventFilePath);
            if (fileNum != null) {
                EventFile eventFile = getEventFileFromFile(fileNum, eventFilePath, allPrefs);
                eventFiles.add(eventFile);
            } else {
                it.remove();
                // If the file number is null we have a file that is malformed or has an incorrect name on disk in the file ring
                updateGzipFilesState(eventFilePath);
            }
        }

        return eventFiles;
    }

    /**
     * Calls getEventFilesForUpload and so can rotate the ring. The event total comes from the
     * records-count provider, not from the file counts.
     */
    public UploadFileRingState getUploadFileRingState() throws IOException {
        final List<EventFile> eventFiles = getEventFilesForUpload();
        long numberOfEvents = mRecordsCountProvider.getNumberOfAckMessages();
        return new UploadFileRingState(numberOfEvents, eventFiles
        );
    }

    /**
     * The number is zero-padded to 19 digits, e.g. 42 gives
     * message-timestamps.0000000000000000042. A missing timestamp file is only logged.
     */
    public void deleteTimeStampFile(final Long fileNum) {
        final File timestampFile = new File(getFilesDir(), String.format(Locale.US, "message-timestamps.%019d", fileNum));
        if (timestampFile.exists()) {
            if (!timestampFile.delete()) {
                Log.e(Constants.TAG, "Failed to delete timestamp file: " + timestampFile.getAbsolutePath());
            }
        } else {
            Log.w(Constants.TAG, "No timestamp file existed for event file number: " + fileNum);
        }
    }

    /**
     * Deletes a file that has been successfully uploaded.
     * This also deletes the timestamp file belonging to it.
     */
    public void deleteFile(File file) {
        // Get the event file number before we delete the file.
        Long fileNum = FileRing.getFileNum(file);
        // With no parsable number, neither the timestamp file nor the ring file is touched.
        if (fileNum != null) {
            deleteTimeStampFile(fileNum);
            mFileRing.deleteFile(file);
        } else {
            Log.w(Constants.TAG, "Tried to delete file that doesn't exists anymore or has malformed name.");
        }
    }

    /**
     * Records the fact that new context is available by writing the current
     * suffix to the file so it can be sent out. Attempting to write to the
     * "current" file would mean the context is associated with the wrong
     * compressed file when there's a rotation. By writing the suffix directly
     * to a closed file, we're guaranteeing that all events are only left open
     * in the exact state in which they can be sent to Sushi.
     *
     */
    public void updateContext(MutableContext mutableContext) {
        // Rotation runs only when the current file holds events, so events written after the
        // context change land in a new file. If rotation fails, the context is still updated
        // below.
        if (mEventCount > 0) {
            final MetricEvent metricEvent = mMetricHelper.createMetricEvent(NexusMetricHelper.MetricOperation.CONTEXT_UPDATE, mProducerId);
            try {
                rotate();
                metricEvent.addCounter("Success", 1);
            } catch (IOException e) {
                metricEvent.addCounter("Failure", 1);
                Log.e(Constants.TAG, "IOException writing Sushi suffix to file.", e);
            } finally {
                mMetricHelper.record(metricEvent);
            }
        }

        mRunContextHolder.updateContext(mutableContext);
    }


    /**
     * Writes the suffix to the current file, rotates the ring and resets
     * the event count of the latest file.
     */
    private void rotate() throws IOException {
        // Closes the JSON array, moves the ring to a new current file and closes this short-lived
        // writer, in that order. If any step throws, mEventCount is kept, so the next event is
        // written with a leading comma. The stored count for the old file number is left in
        // preferences for upload.
        final FileRing.Writer writer = mFileRing.openForWriting();
        writer.write("]}".getBytes(Constants.UTF8))
                .rotateRing()
                .close();

        mEventCount = 0;
    }

    /**
     * Returns the non-empty lines of the file's timestamp file in order. A missing file gives an
     * empty list. A read error propagates once the reader is closed.
     */
    private List<String> getEventTimestampsForFile(long eventFileNum) throws IOException {
        final List<String> timestamps = new ArrayList<>();
        File eventTimeStampFile = new File(getFilesDir(),
                String.format(Locale.US, "message-timestamps.%019d", eventFileNum));
        if(eventTimeStampFile.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(eventTimeStampFile));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        timestamps.add(line);
                    }
                }
                if (timestamps.isEmpty()) {
                    Log.i(Constants.TAG, String.format(Locale.US, "No timestamps found for file number %d", eventFileNum));
                }
            } finally {
                if(bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.w(Constants.TAG, "Failed to close the timestamps file", e);
                    }
                }
            }

        } else {
            Log.e(Constants.TAG, "Missing timestamp file for file number: " + eventFileNum);
        }
        return timestamps;
    }

    /**
     * Convenience method for writing an event to the current file and
     * incrementing the count so it's tracked correctly.
     */
    private void writeEventHelper(FileRing.Writer fileRingWriter, String eventJson) throws IOException {
        // The count rises only after the bytes are written; if write throws, it is unchanged. When
        // the current file's number cannot be parsed, the new count is not queued for persistence.
        fileRingWriter.write(eventJson.getBytes(Constants.UTF8));
        mEventCount++;
        final Long fileNumber = FileRing.getFileNum(mFileRing.getCurrentFile());
        if (fileNumber != null) {
            mEventCountMap.put(fileNumber, mEventCount);
            mExecutor.execute(mUpdateEventCount);
        }
    }

    /**
     * Returns zero when the name has no number or the preference is missing or not an Integer.
     */
    private int getEventCountForFile(File file) {
        int eventCount = 0;
        Long fileNum = FileRing.getFileNum(file);
        if(fileNum != null) {
            final Map<String, ?> allPrefs = mSharedPrefs.getAll();
            Object eventCountObj = allPrefs.get(String.valueOf(fileNum));
            if (eventCountObj instanceof Integer) {
                eventCount = (Integer) eventCountObj;
            } else {
                Log.e(Constants.TAG, "Unable to get event count for file: " + file.getAbsolutePath());
            }
        }
        return eventCount;
    }

    private void clearEventCount(File file) {
        Long fileNum = FileRing.getFileNum(file);
        if (fileNum != null) {
            // Stores zero rather than removing the key, so the file number stays in preferences.
            mSharedPrefs.edit().putInt(String.valueOf(fileNum), 0).apply();
        } else {
            Log.e(Constants.TAG, "Trying to clearEventCount for a file that doesn't exist or has a malformed name");
        }
    }

    /**
     * Directory for timestamp files: a producerId subdirectory of the app's files directory.
     */
    private File getFilesDir() {
        return new File(mContext.getFilesDir(), mProducerId);
    }

    /**
     * Writes events using the enclosing instance's ring, counters and preferences. mIsOpen is
     * volatile so a close() is seen by openForWriting and writeEvent on other threads.
     */
    public class EventWriter implements Closeable {

        private final Config mConfig;
        private volatile boolean mIsOpen;
        private FileWriter mEventTimestampWriter;
        /**
         * Ring file number whose timestamp file is open; zero when the current file's number
         * cannot be parsed.
         */
        private long mCurrentFileNum;
        private final FileRing.Writer mFileRingWriter;

        protected EventWriter(Config config) throws IOException {
            mConfig = config;
            mIsOpen = true;
            // One ring writer serves this EventWriter for its whole life. rotate() opens its own
            // writer separately.
            mFileRingWriter = mFileRing.openForWriting();
            ensureTimestampWriterInitialized();
        }

        /**
         * After this, mEventTimestampWriter is null. The next ensureTimestampWriterInitialized
         * opens a file for the current number.
         */
        public void updateCurrentTimestampFile() {
            if (mEventTimestampWriter != null) {
                try {
                    mEventTimestampWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mEventTimestampWriter = null;

            // Delete any timestamp file for the previous file number.
            deleteTimeStampFile(mCurrentFileNum);
        }

        public void writeEvent(final String eventJson, final String eventTimestamp, final MetricEvent metricEvent) throws IOException {
            // Each call adds one to the records-count provider's ack counter, after the one-time
            // upgrade sync.
            syncOnRecordsCountUpgradeIfNecessary();
            mRecordsCountProvider.incrementAckEventsCount();
            if (!mIsOpen) {
                throw new IllegalStateException("Writer is closed");
            }

            if (!mFileRing.doesCurrentFileExist()) {
                updateCurrentFilesState();
            }

            String stringToWrite = eventJson;
            final FileRing.State ringState = mFileRing.getState();
            final byte[] bytesToWrite = stringToWrite.getBytes(Constants.UTF8);
            // The limits are checked against the raw event bytes before any prefix is added.
            // Example: maxFileSize 1000, current size 900, event 100 bytes: 900+100 >= 1000, so
            // the ring rotates first.
            rotateIfNecessary(ringState, bytesToWrite.length);

            // The prefix uses the count after any rotation. Three events in one file give
            // {"events":[e1,e2,e3, and rotate() later appends "]}".
            if (mEventCount == 0) {
                stringToWrite = "{\"events\":[" + stringToWrite;
            } else if (mEventCount > 0) {
                stringToWrite = "," + stringToWrite;
            }
            synchronized (mEventCountLock) {
                // Checked again under the lock so that, if the current file was deleted since the
                // first check, state is reset before writing.
                if (!mFileRing.doesCurrentFileExist()) {
                    updateCurrentFilesState();
                }

                writeEventHelper(mFileRingWriter, stringToWrite);

                // Runs after the write so the timestamp file tracks the current file number,
                // including right after a rotation. Timestamp lines then sit in the file of the
                // same number as their events.
                ensureTimestampWriterInitialized();

                if (mEventTimestampWriter != null) {
                    // One line per event. It is flushed at once so the timestamp file keeps pace
                    // with the event file. If opening the writer failed, the timestamp is skipped.
                    mEventTimestampWriter.write(eventTimestamp + "\n");
                    mEventTimestampWriter.flush();
                }
            }
            // Trimming counters are added to the caller's metricEvent.
            ensureWithinMaxSize(metricEvent);
        }

        @Override
        public void close() throws IOException {
            // Cleared first so openForWriting replaces this writer even if closing throws. The
            // finally block still closes the timestamp writer.
            mIsOpen = false;
            try {
                mFileRingWriter.close();
            } finally {
                if (mEventTimestampWriter != null) {
                    mEventTimestampWriter.close();
                }
            }
        }

        /**
         * Opens a new append writer when none exists or the current file number changed, closing
         * the old one first. If opening fails, the writer is left null and writeEvent skips
         * timestamps.
         */
        private synchronized void ensureTimestampWriterInitialized() {
            Long fileNum = FileRing.getFileNum(mFileRing.getCurrentFile());
            if (fileNum == null) {
                fileNum = 0L;
            }

            if (mEventTimestampWriter == null || mCurrentFileNum != fileNum) {
                if (mEventTimestampWriter != null) {
                    try {
                        mEventTimestampWriter.close();
                    } catch (IOException e) {
                        Log.e(Constants.TAG, "Exception closing FileWriter for event timestamps", e);
                    }
                }

                try {
                    final File messageTimestampFile = new File(getFilesDir(), String.format(Locale.US, "message-timestamps.%019d", fileNum));
                    // If the file already exists (for example via a crash), delete it.
                    if (messageTimestampFile.exists()) {
                        messageTimestampFile.delete();
                    }

                    mEventTimestampWriter = new FileWriter(messageTimestampFile,
                            true);
                    mCurrentFileNum = fileNum;
                } catch (IOException e) {
                    Log.e(Constants.TAG, "Exception opening FileWriter for event timestamps", e);
                }
            }
        }

        /**
         * Records a metric event on every call, even when no rotation happens. An IOException is
         * only counted, and the event is then written to the file that was current.
         */
        private void rotateIfNecessary(final FileRing.State state, final long bytesToBeWritten) {
            if (!mIsOpen) {
                throw new IllegalStateException("Writer is closed");
            }
            final MetricEvent metricEvent = mMetricHelper.createMetricEvent(NexusMetricHelper.MetricOperation.ROTATE, mProducerId);
            try {
                // Example with maxEventCount 500: at 499 events, 499+1 >= 500 rotates, so a file
                // ends up holding at most 499 events.
                if (mEventCount + 1 >= mConfig.maxEventCount) {
                    metricEvent.addCounter("Rotate.MaxEventCount", 1);
                    rotate();
                    return;
                }

                // Uses the ring state captured before this call, not a fresh read.
                if (state.mFileSize + bytesToBeWritten >= mConfig.maxFileSize) {
                    metricEvent.addCounter("Rotate.MaxSize", 1);
                    rotate();
                    return;
                }

            } catch (IOException e) {
                metricEvent.addCounter("Failure", 1);
                metricEvent.addCounter("Failure.Exception", 1);
                return;
            } finally {
                mMetricHelper.record(metricEvent);
            }
        }

        /**
         * Deletes the oldest file again and again until the ring size is within
         * maxCompressedRingSize. An empty file list while still over the limit throws instead of
         * looping forever.
         */
        private void ensureWithinMaxSize(final MetricEvent metricEvent) {
            while (true) {
                long ringSize = mFileRing.getState().mRingSize;
                // If the ring is smaller than the max, we're all set.
                if (ringSize <= mConfig.maxCompressedRingSize) {
                    return;
                }

                // Get all the files in the ring
                final List<File> files = mFileRing.getFiles();
                if (files.isEmpty()) {
                    throw new RuntimeException("Ring size exceeded but no files exist in the ring");
                }

                // The oldest file is at index 0.
                final File oldestFile = files.get(0);
                Log.w(Constants.TAG, String.format(Locale.US, "Deleting oldest event file in ring because maximum ring size exceeded (%d > %d)", ringSize, mConfig.maxCompressedRingSize));

                metricEvent.addCounter("EventFileDeleted", 1);
                // The stored count is read before the file and its count are removed, so
                // EventDeleted reflects the events lost.
                metricEvent.addCounter("EventDeleted", getEventCountForFile(oldestFile));

                mFileRing.deleteOldest();
                // Sets the dropped file's stored count to zero.
                clearEventCount(oldestFile);
            }
        }
    }

    /**
     * When the provider is not yet upgraded, sums the event counts of every ring file, including
     * the current one, and hands the total to the provider. Names are parsed with the deleted-file
     * parser.
     */
    private void syncOnRecordsCountUpgradeIfNecessary() {
        if(!mRecordsCountProvider.isUpgraded()) {
            // sync on upgrade
            List<File> eventFilePaths = mFileRing.getFiles();
            List<EventFile> eventFiles = new ArrayList<EventFile>(eventFilePaths.size());
            Log.i(Constants.TAG, String.format(Locale.US, "Found %d event files to upload", eventFilePaths.size()));
            final SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                    "nexus-event-counts-" + mProducerId,
                    Context.MODE_PRIVATE);
            final Map<String, ?> allPrefs = sharedPrefs.getAll();
            for (final java.io.File eventFilePath : eventFilePaths) {
                Long fileNum = FileRing.getFileNumForDeletedFile(eventFilePath);
                if(fileNum != null) {
                    EventFile eventFile = getEventFileFromFile(fileNum, eventFilePath, allPrefs);
                    eventFiles.add(eventFile);
                }
            }
            long totalNumberOfEvents = 0;
            for (EventFile eventFile : eventFiles) {
                totalNumberOfEvents += eventFile.getEventCount();
            }
            mRecordsCountProvider.onUpgradeSyncFileRingWithRecordCounter(totalNumberOfEvents);
        }
    }

    /**
     * Uses the stored count when it is an Integer; otherwise counts timestamp lines. Example: no
     * stored count and 12 timestamp lines gives 12. If the timestamps cannot be read, the list
     * stays empty, so a missing count becomes 0.
     */
    private EventFile getEventFileFromFile(final long fileNum, java.io.File eventFilePath, Map<String, ?> allPrefs) {
        Object eventCountObj = allPrefs.get(String.valueOf(fileNum));
        List<String> eventTimestamps = new ArrayList<String>();
        try {
            eventTimestamps.addAll(getEventTimestampsForFile(fileNum));
        } catch (IOException e) {
            Log.w(Constants.TAG, "Unable to get event timestamps for file: " + eventFilePath.getAbsolutePath());
        }


        int eventCount;
        if (!(eventCountObj instanceof Integer)) {

            if(eventTimestamps.size() > 0) {
                Log.w(Constants.TAG, "Unable to get event count for file: " + eventFilePath.getAbsolutePath());
            }
            eventCount = eventTimestamps.size();
        } else {
            eventCount = (Integer) eventCountObj;
        }
        return new EventFile(eventFilePath, eventCount, eventTimestamps);
    }
}
