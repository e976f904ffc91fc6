package com.amazon.mls.config.internal.sushi.storage;

import com.amazon.mls.config.internal.core.exceptions.ClientSideException;
import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;
import com.amazon.mls.config.internal.sushi.util.SafeStreamCloser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Helper for archiving files.
 * <p>
 *     Currently it's implemented using java's gzip library.
 * </p>
 */
public final class FileArchiver {

    /**
     * Archives srcFile as a gzipped file specified by destinationZippedFile.
     * @param srcFile File to be archived.
     * @param destinationZippedFile File to be stored as a result of archiving srcFile.
     * @throws ClientSideException Throws if an exception is encountered while writing to disk.
     */
    public static void archiveFile(final File srcFile, final File destinationZippedFile)
            throws ClientSideException {
        Exception compressionException = null;
        long writtenSoFar = 0;
        long originalFileSize = 0;
        FileInputStream fileInputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Read before compressing; the byte count written is compared to this size afterwards.
            originalFileSize = srcFile.length();
            fileInputStream = new FileInputStream(srcFile);
            // If this fails after the input is opened, the input stream is still closed in
            // finally.
            fileOutputStream = new FileOutputStream(destinationZippedFile);
            gzipOutputStream = new GZIPOutputStream(fileOutputStream);
            writtenSoFar = writeToStream(fileInputStream, gzipOutputStream);
            gzipOutputStream.close();
        } catch (final Exception e) {
            compressionException = e;
            // Removes a partly written archive so a corrupt file is not left at the destination.
            safelyDeleteFile(destinationZippedFile);
        } finally {
            SafeStreamCloser.close(fileInputStream);
            // Closing the gzip stream writes the gzip trailer; the archive is incomplete until it
            // closes.
            SafeStreamCloser.close(gzipOutputStream);
            SafeStreamCloser.close(fileOutputStream);
        }

        // We want any of these to happen outside the try-catch-finally block since we don't want
        // them to handle them. We want the caller to take care of them.
        if (compressionException != null) {
            throw new ClientSideException("File archiving failed!", compressionException);
        } else if (writtenSoFar != originalFileSize) {
            throw new ClientSideException(String.format(Locale.US,
                    "Unable to write all the bytes when archiving! "
                            + "Expected %d but received %d",
                    originalFileSize,
                    writtenSoFar));
        }
    }

    private static void safelyDeleteFile(final File destination) {
        try {
            // The delete result is logged as a warning whether or not the delete succeeded.
            boolean deleted = destination.delete();
            LogcatProxy.log(LogLevel.WARN, "Archiving failed and tried to delete destination file "
                    + "with the following result: " + deleted);
        } catch (final Exception ex) {
            // if archiving fails, we will try to delete that half-written archived file. If
            // that also fails, it's not an important exception to throw so we log it as a warn.
            LogcatProxy.log(LogLevel.WARN, "Failed to delete corrupted archived " +
                    "file. ", ex);
        }
    }

    private static long writeToStream(final FileInputStream inputFileStream,
                                      final GZIPOutputStream gzipOutputStream) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        long writtenSoFar = 0;
        // Reading stops at end of stream (-1); a zero-byte read also ends the loop.
        while ((read = inputFileStream.read(buffer)) > 0)  {
            gzipOutputStream.write(buffer, 0, read);
            // Counts uncompressed bytes read, not compressed bytes written.
            writtenSoFar += read;
        }
        return writtenSoFar;
    }
}
