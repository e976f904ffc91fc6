/*
 * Gives each producer's event directory a single storage object per process and routes uploads and
 * writes through it. A static map keyed by directory hands the same storage to every DAL and
 * writer handler of that producer, and each access synchronizes on that storage, so a write never
 * interleaves with a ring-state read or a file deletion. Writers append JSON entries and then
 * register the producer with its scheduler again, while cancelUploaderIfNecessary removes the
 * schedule once the ring has no files left to upload.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.thirdparty.MetricEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Access to one producer's event storage, for upload (this class) and for writing
 * ({@link EventWriterHandler}). Each producer directory has a single storage in the process, so
 * writers and uploads see the same ring; every access holds its lock.
 */
class NexusEventStorageDAL {
    /**
     * Keyed by the directory File, so two producer ids that resolve to the same path share one
     * storage; guarded by its own monitor.
     */
    private static final Map<File, NexusEventStorageImplementation> sStorages = new HashMap<>();

    private final Context mContext;
    private final String mProducerId;
    private final NexusEventStorageImplementation mStorage;

    private NexusEventStorageDAL(Context context, String producerId,
                                 NexusEventStorageImplementation.Factory storageFactory) {
        mContext = context;
        mProducerId = producerId;
        mStorage = getStorage(context, storageFactory, producerId);
    }

    static NexusEventStorageImplementation getStorage(Context context,
            NexusEventStorageImplementation.Factory storageFactory, String producerId) {
        // The directory sits under the app's files directory and is named by the producer id.
        final File directory = new File(context.getFilesDir(), producerId);
        // The lock covers both lookup and creation, so concurrent first callers for the same
        // producer get one storage, not two.
        synchronized (sStorages) {
            NexusEventStorageImplementation storage = sStorages.get(directory);
            if (storage == null) {
                // A failed mkdirs is only logged; the storage is still created and cached.
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    Log.e(Constants.TAG, "Cannot create event directory " + directory);
                }
                // Each storage gets a RunContextHolder over the component's RunContext, through
                // which context updates set the marketplace id that uploads read.
                storage = storageFactory.create(producerId,
                        new RunContextHolder(ComponentSingleton.getInstance(context).runContext()));
                sStorages.put(directory, storage);
            }
            return storage;
        }
    }

    UploadFileRingState getUploadFileRingState() throws IOException {
        // Locking the shared storage keeps a concurrent write from changing the ring while its
        // state is read.
        synchronized (mStorage) {
            return mStorage.getUploadFileRingState();
        }
    }

    void deleteFiles(List<EventFile> eventFiles) {
        // All files are deleted under one lock, so no write lands between two deletions.
        synchronized (mStorage) {
            for (EventFile eventFile : eventFiles) {
                mStorage.deleteFile(eventFile.getFile());
            }
        }
    }

    /**
     * Takes the producer off the scheduler once nothing is left to upload; the next write
     * schedules it again.
     */
    void cancelUploaderIfNecessary(UploadScheduler uploadScheduler) {
        try {
            synchronized (mStorage) {
                // A write that comes after this cancel still schedules the producer again, because
                // write calls configure after it has stored its event.
                if (mStorage.getEventFilesForUpload().isEmpty()) {
                    uploadScheduler.cancelPreviousSchedule(mContext, mProducerId);
                }
            }
        } catch (IOException e) {
            // On a failed read the existing schedule is left in place.
            Log.w(Constants.TAG, "Cannot read event files of " + mProducerId, e);
        }
    }

    static class Factory {
        private final Context mContext;
        private final NexusEventStorageImplementation.Factory mStorageFactory;

        Factory(Context context, NexusEventStorageImplementation.Factory storageFactory) {
            mContext = context;
            mStorageFactory = storageFactory;
        }

        /**
         * Each call makes a new DAL, but it shares the producer's cached storage.
         */
        NexusEventStorageDAL create(String producerId) {
            return new NexusEventStorageDAL(mContext, producerId, mStorageFactory);
        }
    }

    /**
     * Writes a producer's events into its storage, each with its metadata type, and keeps the
     * producer registered with its upload scheduler.
     */
    static class EventWriterHandler {
        private final NexusEventStorageImplementation mStorage;
        private final NexusMetricHelper mMetricHelper;
        private final Context mContext;
        private final String mProducerId;
        private final UploadScheduler mUploadScheduler;
        private final FirstWriteEventsSender mFirstWriteEventsSender;
        private final NexusEventStorageImplementation.Config mConfig;

        private EventWriterHandler(NexusEventStorageImplementation storage, NexusMetricHelper metricHelper,
                                   Context context, String producerId, UploadScheduler uploadScheduler,
                                   FirstWriteEventsSender firstWriteEventsSender) {
            mStorage = storage;
            mMetricHelper = metricHelper;
            mContext = context;
            mProducerId = producerId;
            mUploadScheduler = uploadScheduler;
            mFirstWriteEventsSender = firstWriteEventsSender;
            // Ring size, file size and events-per-file limits are read once here, so they stay
            // fixed for the handler's lifetime.
            final EventStorageConfiguration storageConfiguration = new EventStorageConfiguration();
            mConfig = new NexusEventStorageImplementation.Config(storageConfiguration.getMaxRingSize(),
                    storageConfiguration.getMaxFileSize(), storageConfiguration.getMaxEventsPerFile());
        }

        void write(JSONObject event, MetadataType metadataType) throws JSONException {
            // Each stored entry wraps the caller's event with its metadata type name under the
            // keys metadataType and event.
            final String entry = new JSONObject()
                    .put("metadataType", metadataType.name())
                    .put("event", event)
                    .toString();
            final MetricEvent metricEvent = mMetricHelper.createMetricEvent(
                    NexusMetricHelper.MetricOperation.RECORD, mProducerId);
            try {
                // The write goes through openForWriting under the storage lock, stamped with the
                // current wall-clock milliseconds as a string.
                synchronized (mStorage) {
                    mStorage.openForWriting(mConfig)
                            .writeEvent(entry, String.valueOf(System.currentTimeMillis()), metricEvent);
                }
                metricEvent.addCounter("Success", 1);
            } catch (IOException e) {
                // An IOException is counted and logged, not thrown; the caller only sees a
                // JSONException from building the entry.
                metricEvent.addCounter("Failure", 1);
                Log.e(Constants.TAG, "Failed to write event of " + mProducerId, e);
            } finally {
                // The metric is recorded on both the success and the failure path.
                mMetricHelper.record(metricEvent);
            }
            // Scheduling runs even when the write failed; with a null scheduler the producer is
            // never scheduled here.
            if (mUploadScheduler != null) {
                mUploadScheduler.configure(mContext, mProducerId);
                // Only a shared multi-producer scheduler also queues the startup events sender.
                if (mUploadScheduler instanceof SharedMultipleProducerIdScheduler) {
                    mFirstWriteEventsSender.queueStartupEventsSender(
                            (SharedMultipleProducerIdScheduler<?>) mUploadScheduler);
                }
            }
        }

        static class Factory {
            private final NexusEventStorageImplementation.Factory mStorageFactory;
            private final NexusMetricHelper mMetricHelper;
            private final Context mContext;
            private final FirstWriteEventsSender mFirstWriteEventsSender;

            Factory(NexusEventStorageImplementation.Factory storageFactory, NexusMetricHelper metricHelper,
                    Context context, RecordsCountProvider.Factory recordsCountProviderFactory,
                    FirstWriteEventsSender firstWriteEventsSender) {
                mStorageFactory = storageFactory;
                mMetricHelper = metricHelper;
                mContext = context;
                mFirstWriteEventsSender = firstWriteEventsSender;
            }

            /**
             * Storage comes from the same per-directory cache the DAL uses, so writer and uploader
             * lock the same object.
             */
            EventWriterHandler create(String producerId, UploadScheduler uploadScheduler) {
                return new EventWriterHandler(getStorage(mContext, mStorageFactory, producerId),
                        mMetricHelper, mContext, producerId, uploadScheduler, mFirstWriteEventsSender);
            }
        }
    }
}
