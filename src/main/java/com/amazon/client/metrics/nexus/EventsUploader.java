/*
 * Uploads a producer's stored event files to an HTTP endpoint one file at a time, and records one
 * batch metric per call. sendEvents takes a snapshot of the files from the producer's storage and
 * checks connectivity before each file. It hands each file to tryUploadFile, which maps the
 * outcome of uploadEventFile to a success, retryable or non-retryable state. uploadEventFile opens
 * a connection through openUrl, streams the body with writeFile and turns the HTTP status into a
 * failure kind. After the loop, files that succeeded or must not be retried are deleted together,
 * and the producer's recorded-events count is reset from the batch totals.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.amazon.client.metrics.thirdparty.MetricEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class EventsUploader {

    /**
     * Builds the per-producer storage that supplies the file snapshot and deletes files;
     * sendEvents creates a new storage object on every call.
     */
    private NexusEventStorageDAL.Factory mEventStorageFactory;
    /**
     * Builds the per-producer counter that sendEvents resets once a producer's batch finishes.
     */
    private final RecordsCountProvider.Factory mRecordsCountProvider;

    /**
     * Supplies the marketplace id, which is used both to choose the upload URL and for the
     * x-marketplace header.
     */
    private final RunContext mRunContext;
    /**
     * Holds the timeouts in seconds and whether gzip bodies are accepted; the gzip flag changes
     * both the request headers and how writeFile reads .gz files.
     */
    private final UploadConfiguration mUploadConfiguration;
    private final EndpointConfiguration mEndpointConfiguration;
    private final Context mApplicationContext;
    private final NexusMetricHelper mMetricHelper;

    /**
     * SUCCESSFUL and FAILED_NO_RETRY both lead to the file being deleted; only FAILED_CAN_RETRY
     * leaves the file on disk for a later call.
     */
    private enum UploadState { SUCCESSFUL, FAILED_CAN_RETRY, FAILED_NO_RETRY }

    /**
     * Its name is added as a counter once for each file uploaded successfully in the batch.
     */
    enum UploadType {SCHEDULED_UPLOAD, FORCED_UPLOAD, STARTUP_UPLOAD}

    EventsUploader(
            final Context applicationContext,
            final NexusEventStorageDAL.Factory eventStorageFactory,
            final RunContext runContext,
            final UploadConfiguration uploadConfiguration,
            final EndpointConfiguration endpointConfiguration,
            final RecordsCountProvider.Factory recordsCountProvider,
            final NexusMetricHelper metricHelper) {
        this.mEventStorageFactory = eventStorageFactory;
        this.mRunContext = runContext;
        this.mUploadConfiguration = uploadConfiguration;
        this.mEndpointConfiguration = endpointConfiguration;
        this.mRecordsCountProvider = recordsCountProvider;
        this.mApplicationContext = applicationContext;
        this.mMetricHelper = metricHelper;
    }

    /**
     * Synchronized, so concurrent calls on one instance run one after another and never work on
     * the same snapshot at once.
     */
    synchronized void sendEvents(final String producerId,
                final boolean wifiOnlyUpload,
                final UploadType uploadType,
                final UploadScheduler uploadScheduler) {

        // Set up metrics recording
        final MetricEvent metricEvent = mMetricHelper.createMetricEvent(
                NexusMetricHelper.MetricOperation.BATCH_UPLOAD, producerId);
        // Lets the null-producer path still record the metric exactly once at the end.
        boolean eventWasRecorded = false;

        if (producerId != null) {
            NexusEventStorageDAL eventStorage = mEventStorageFactory.create(producerId);
            RecordsCountProvider recordsCountProvider =
                    mRecordsCountProvider.create(producerId);
            long recordedEventsCount = 0, totalUploadedEventsCount = 0,
                    uploadedEventsCount = 0, deletedEvents = 0;
            List<EventFile> eventFiles;
            // If reading the snapshot throws, the batch goes on with no files and a recorded count
            // of 0, so the metrics below report zeros instead of the call failing.
            try {
                // Get a snapshot of the files to upload
                final UploadFileRingState uploadFileRingState = eventStorage.getUploadFileRingState();
                eventFiles = uploadFileRingState.getFilesForUpload();
                recordedEventsCount = uploadFileRingState.getRecordedEventsCount();
            }
            catch (Exception ex) {
                eventFiles = new ArrayList<>();
            }

            Log.i(Constants.TAG, String.format(Locale.US, "Uploading %d event files for producerId %s",
                    eventFiles.size(), producerId));

            List<EventFile> toDeleteEventFiles = new ArrayList<>(eventFiles.size());

            // Stop uploading as soon as there is no usable network connection
            final ConnectivityManager connectivityManager = (ConnectivityManager) mApplicationContext.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connectivity is read again before every file, so a network lost mid-batch stops the
            // loop and leaves the remaining files on disk untouched.
            for (EventFile file : eventFiles) {
                // A missing connectivity service is treated like having no connection.
                if(connectivityManager == null) {
                    Log.d(Constants.TAG, "connectivityManager is null, stopping upload. current position = "
                            + eventFiles.indexOf(file) + " from " +eventFiles.size() + " files");
                    metricEvent.addCounter("NoInternetConnection", 1.0);
                    break;
                }

                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    Log.d(Constants.TAG, "no internet connection, stopping upload. current position = "
                            + eventFiles.indexOf(file) + " from " +eventFiles.size() + " files");
                    metricEvent.addCounter("NoInternetConnection", 1.0);
                    break;
                }

                // The type is kept for the per-file counters below as well as for the wifi-only
                // check; unlike the no-connection case, the wifi-only stop adds no
                // NoInternetConnection counter.
                int networkType = networkInfo.getType();

                // If the upload is only allowed over Wifi and there is no Wifi connection,
                // stop sending events.
                if (wifiOnlyUpload && networkType != ConnectivityManager.TYPE_WIFI) {
                    Log.d(Constants.TAG, "wifiOnly feature enabled, no wifi connection, stopping upload. " +
                            "current position = " +
                            eventFiles.indexOf(file) + " from " +eventFiles.size() + " files");
                    break;
                }

                // The count comes from the file's metadata rather than from the uploaded bytes,
                // and it feeds the deleted and uploaded totals.
                final int eventCount = file.getEventCount();

                // Handle the file upload attempt, including metrics
                final UploadState uploadState = tryUploadFile(
                        file.getFile(), eventCount, metricEvent);

                // Files that were uploaded or must not be retried are deleted
                if (uploadState == UploadState.FAILED_NO_RETRY ||
                        uploadState == UploadState.SUCCESSFUL) {
                    // Non-retryable failures count as deleted but not as uploaded, which is what
                    // makes them show up in the data-loss figure.
                    deletedEvents += eventCount;
                    toDeleteEventFiles.add(file);
                }

                // If the upload was successful, update our upload count for this batch
                if (uploadState == UploadState.SUCCESSFUL) {
                    uploadedEventsCount += eventCount;
                    if(networkType == ConnectivityManager.TYPE_WIFI) {
                        metricEvent.addCounter("FilesUploadedOnWifiSuccess", 1.0);
                    } else {
                        metricEvent.addCounter("FilesUploadedOnOtherNetworkSuccess", 1.0);
                    }
                    // Update the upload type metric
                    metricEvent.addCounter(uploadType.name(), 1.0);
                } else {
                    if(networkType == ConnectivityManager.TYPE_WIFI) {
                        metricEvent.addCounter("FilesUploadedOnWifiFailure", 1.0);
                    } else {
                        metricEvent.addCounter("FilesUploadedOnOtherNetworkFailure", 1.0);
                    }
                }
            }

            // Sums every file in the snapshot, including those skipped after a break, so the total
            // covers everything queued at the start of the batch.
            for(EventFile file: eventFiles) {
                totalUploadedEventsCount += file.getEventCount();
            }

            // Delete the uploaded or non-retriable event files from disk
            Log.i(Constants.TAG, String.format(Locale.US, "Deleting %d/%d files after upload",
                    toDeleteEventFiles.size(), eventFiles.size()));
            // Deletion happens once after the loop, so an uploaded file stays on disk until this
            // call.
            eventStorage.deleteFiles(toDeleteEventFiles);

            // Example: three files of 30 events each, where two upload and one fails with a
            // retryable error: total 90, deleted 60, remaining 30.
            final long remainingEventsCount = totalUploadedEventsCount - deletedEvents;
            // Continuing the example with 100 recorded events: 100 - 60 uploaded - 30 remaining
            // gives 10, so events recorded but never present in a file are counted as lost,
            // together with any non-retryable files.
            final long dataLostCount = recordedEventsCount - uploadedEventsCount - remainingEventsCount;
            metricEvent.addCounter("RecordedEventsAtUploadTime", recordedEventsCount);
            metricEvent.addCounter("RemainingEventsAfterUploadTime", remainingEventsCount);
            metricEvent.addCounter("DataLossAfterUploadTime", dataLostCount);
            mMetricHelper.record(metricEvent);
            eventWasRecorded = true;
            // Passes the events still on disk together with the count read at snapshot time; how
            // the counter combines the two is left to RecordsCountProvider.
            recordsCountProvider.resetRecordedEventsCount(remainingEventsCount, recordedEventsCount);
            // With a null scheduler, the storage is not asked to cancel the uploader.
            if(uploadScheduler!=null) {
                eventStorage.cancelUploaderIfNecessary(uploadScheduler);
            }
        } else {
            // No storage is touched here; the metric is still recorded below.
            Log.w(Constants.TAG, "Received upload with null producerId, ignoring");
        }

        // Always record event if we haven't yet
        if (!eventWasRecorded) {
            // Reached only on the null-producer path, because the other path records the metric
            // itself.
            mMetricHelper.record(metricEvent);
        }
     }

    /**
     * Never throws an upload failure; it turns each failure into a state and adds Success or
     * Failure counters plus a failure-kind counter to the shared metric event.
     */
    private UploadState tryUploadFile(final File eventFile,
                          final int nEntriesToUpload,
                          final MetricEvent metricEvent) {

        final String eventFilePath = eventFile.getAbsolutePath();
        Log.i(Constants.TAG, String.format("Attempting upload of event file (%s)", eventFilePath));

        UploadState uploadState;
        try {
            uploadEventFile(eventFile);
            Log.i(Constants.TAG, String.format("Successful upload of event file (%s)", eventFilePath));
            metricEvent.addCounter("Success", 1.0);
            metricEvent.addCounter("EventsUploaded", nEntriesToUpload);
            uploadState = UploadState.SUCCESSFUL;
        } catch (EventUploadException uploadException) {
            Log.e(Constants.TAG, String.format("Failed upload of event file (%s)", eventFilePath),
                    uploadException);

            metricEvent.addCounter("Failure", 1.0);
            // CLIENT_ERROR is the only kind that returns FAILED_NO_RETRY; configuration, server,
            // IO and unknown failures all break out to FAILED_CAN_RETRY.
            switch (uploadException.getFailureType()) {
                case CLIENT_CONFIGURATION: {
                    metricEvent.addCounter("ConfigurationError", 1.0);
                }
                break;

                case CLIENT_ERROR: {
                    metricEvent.addCounter("ClientError", 1.0);
                    return UploadState.FAILED_NO_RETRY;
                }

                case SERVER_ERROR: {
                    metricEvent.addCounter("ServerError", 1.0);
                }
                break;

                case IO_EXCEPTION: {
                    metricEvent.addCounter("IOException", 1.0);
                    // Records the class and message of the wrapped cause, which uploadEventFile
                    // sets for every IO_EXCEPTION it throws.
                    metricEvent.addString("IOExceptionClass",
                            uploadException.getCause().getClass().getSimpleName());
                    metricEvent.addString("IOExceptionMessage",
                            uploadException.getCause().getMessage());
                }
                break;

                default: {
                    metricEvent.addCounter("UnknownError", 1.0);

                }
                break;
            }

            uploadState = UploadState.FAILED_CAN_RETRY;
        }

        return uploadState;
    }

    /** Uploads the supplied event file to the server */
    protected void uploadEventFile(File eventFile) throws EventUploadException {
        // The URL is resolved on each call from the current marketplace id, so a marketplace
        // change takes effect on the next file.
        final URL uploadURL = getUploadURL();

        HttpURLConnection con = null;
        // Stays -1 when no response could be read, and it appears that way in the IO_EXCEPTION
        // message.
        int responseCode = -1;
        String responseMessage = null;

        final String marketplaceId = mRunContext.getMarketplaceId();

        try {
            con = openUrl(uploadURL);
            // Configured seconds are converted to the milliseconds HttpURLConnection expects; for
            // example, 30 seconds becomes 30000.
            con.setConnectTimeout(
                    (int)TimeUnit.MILLISECONDS.convert(mUploadConfiguration.
                                    getConnectTimeoutSeconds(),
                            TimeUnit.SECONDS));

            con.setReadTimeout(
                    (int) TimeUnit.MILLISECONDS.convert(mUploadConfiguration.getReadTimeoutSeconds(),
                            TimeUnit.SECONDS));

            con.setConnectTimeout(
                    (int) TimeUnit.MILLISECONDS.
                            convert(mUploadConfiguration.getConnectTimeoutSeconds(),
                                    TimeUnit.SECONDS));


            con.setDoOutput(true);

            con.setRequestProperty("Content-Type", "application/json");
            // When the run context has no marketplace id, a fixed default id is sent instead.
            con.setRequestProperty("x-marketplace", marketplaceId == null ? "ATVPDKIKX0DER" : marketplaceId);

            // With gzip accepted, the file is sent as stored, so its length on disk is the exact
            // body length and fixed-length streaming can declare it; without gzip, writeFile may
            // decompress, so no length is set.
            if (mUploadConfiguration.getGzipSupported()) {
                con.setRequestProperty("Content-Encoding", "gzip");
                con.setFixedLengthStreamingMode((int) eventFile.length());
            }

            Log.i(Constants.TAG, "Uploading event file to endpoint: " + con.toString());

            // The stream is closed before the status is read, which completes the request body
            // first.
            final OutputStream out = new BufferedOutputStream(con.getOutputStream());
            try {
                writeFile(eventFile, out);
            } finally {
                out.close();
            }

            responseCode = con.getResponseCode();
            responseMessage = con.getResponseMessage();
        } catch(EventUploadException exception) {
            Log.w(Constants.TAG, "Upload failed. The file was empty or corrupt!", exception);
            throw exception;
        } catch (Throwable throwable) {

            // The status is asked for once more so that a server reply received before the failure
            // still appears in the wrapped message.
            if (con != null) {
                try {
                    responseCode = con.getResponseCode();
                    responseMessage = con.getResponseMessage();
                }
                catch (Throwable ex) {
                    Log.w(Constants.TAG,
                            "Could not get response code/message, ex = " +
                                    ex.getClass().getSimpleName(), ex);
                }
            }

            throw new EventUploadException(
                    String.format("Failed to upload file, ex = %s; %d: %s",
                            throwable.getClass().getSimpleName(), responseCode, responseMessage),
                    EventUploadException.UploadFailureType.IO_EXCEPTION, throwable);
        } finally {
            // Runs on success and on failure alike, so each file's connection is released before
            // the next file is tried.
            if (con != null) {
                con.disconnect();
            }
        }

        // Check the response code.
        if (responseCode >= 500) {
            // The status is checked only after a normal exchange: 500 and above is a server error,
            // 400 to 499 a client error, below 200 unknown, and 200 to 399 returns normally.
            throw new EventUploadException(
                    String.format("Failed to upload file, %d: %s", responseCode, responseMessage),
                    EventUploadException.UploadFailureType.SERVER_ERROR);
        }

        if (responseCode >= 400) {
            throw new EventUploadException(
                    String.format("Failed to upload file, %d: %s", responseCode, responseMessage),
                    EventUploadException.UploadFailureType.CLIENT_ERROR);
        }

        // This also catches the initial -1 if the connection gave no valid status.
        if (responseCode < 200) {
            throw new EventUploadException(
                    String.format("Failed to upload file, %d: %s", responseCode, responseMessage),
                    EventUploadException.UploadFailureType.UNKNOWN);
        }
    }

    /** Creates a connection to the supplied URL. */
    protected HttpURLConnection openUrl(final URL url) throws IOException {
        // Being protected, it can be overridden to supply another connection object;
        // uploadEventFile calls it once per file.
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Writes the supplied event file to the provided output stream.
     */
    protected void writeFile(final File eventFile,
                             final OutputStream outputStream)
            throws IOException, EventUploadException {
        // Copies the body in 8 KB chunks, so large files are never held in memory as a whole.
        final byte[] buffer = new byte[8192];

        BufferedInputStream bufferedInputStream = null;

        try {
            // A .gz file is decompressed while reading only when gzip bodies are not accepted; in
            // every other case the bytes are copied exactly as stored.
            if (!mUploadConfiguration.getGzipSupported() &&
                    eventFile.getName().endsWith(".gz")) {
                Log.i(Constants.TAG,
                        "GZIP encoded files not supported, deflating before uploading!");

                final FileInputStream fileInputStream = new FileInputStream(eventFile);
                try {
                    bufferedInputStream = new BufferedInputStream(
                            new GZIPInputStream(fileInputStream));
                } catch (IOException e) {
                    fileInputStream.close();
                    throw e;
                }
            } else {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(eventFile));
            }

            boolean eventFileEmpty = true;

            for (; ; ) {
                final int read = bufferedInputStream.read(buffer);

                // read returns -1 at end of stream, and never 0 with a non-empty buffer, so this
                // test ends the loop only at the end.
                if (read <= 0) {
                    break;
                }

                eventFileEmpty = false;
                outputStream.write(buffer, 0, read);
            }

            //Prevent the upload if the file is empty/corrupt
            if (eventFileEmpty) {
                // An empty file, or a .gz file whose decompressed content is empty, becomes
                // CLIENT_ERROR, which makes tryUploadFile delete the file without retrying.
                throw new EventUploadException(
                        "Failed to upload file. File was empty or corrupt",
                        EventUploadException.UploadFailureType.CLIENT_ERROR);
            }
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
        }
    }

    /** Determines the URL to upload to */
    private URL getUploadURL() {
        // A null marketplace id is passed through as is; the header default in uploadEventFile
        // does not apply to URL selection.
        return mEndpointConfiguration.getUrlForMarketplaceId(mRunContext.getMarketplaceId());
    }
}
