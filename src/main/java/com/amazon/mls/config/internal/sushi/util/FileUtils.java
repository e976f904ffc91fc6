/*
 * Static file helpers shared by the ring and writer loaders: they resolve a lowercase child path,
 * ensure a directory exists and is writable, list writable regular files, and delete a file
 * without throwing. The IllegalArgumentException from setupDir is the failure that both loaders
 * catch before falling back to dummy implementations.
 */
package com.amazon.mls.config.internal.sushi.util;

import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class FileUtils {

    public static File getChildPath(File parentDir, String child) {
        // Locale.US keeps the lowercasing independent of the device locale, so the same child name
        // always maps to the same path.
        return new File(parentDir, child.toLowerCase(Locale.US));
    }

    public static void setupDir(final File directory) {
        if (!directory.exists()) {
            boolean dirCreated = directory.mkdirs();
            // A failed mkdirs is only logged here; the check below decides whether the directory
            // can be used.
            if (!dirCreated) {
                LogcatProxy.log(LogLevel.ERROR,
                        "Unable to create file ring directory" + directory.getAbsolutePath());
            }
        }

        // This also rejects a path that exists but is a regular file, or one the process cannot
        // write to.
        if (!directory.isDirectory() || !directory.canWrite()) {
            throw new IllegalArgumentException(
                    "The configured writer dir is not valid! Path = " + directory.getAbsolutePath());
        }
    }

    public static File[] listFiles(final File directory) {
        // File.listFiles returns null when the path is not a readable directory, and that null is
        // passed straight to the caller.
        return directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String fileName) {
                boolean shouldAccept = false;

                final File fileToAccept = new File(file, fileName);
                if (!fileToAccept.exists()) {
                    LogcatProxy.log(LogLevel.WARN, "File does not exist, ignoring " + fileToAccept.getAbsolutePath());
                } else if (!fileToAccept.canWrite()) {
                    LogcatProxy.log(LogLevel.WARN, "Cannot write to file, ignoring " + fileToAccept.getAbsolutePath());
                } else if (fileToAccept.isDirectory()) {
                    LogcatProxy.log(LogLevel.INFO, "File is a directory, ignoring " + fileToAccept.getAbsolutePath());
                } else {
                    shouldAccept = true;
                }

                return shouldAccept;
            }
        });
    }

    public static void safelyDeleteFromDisk(final File file) {
        try {
            // delete reports failure by returning false, and a SecurityException is caught below,
            // so a failed deletion is only ever logged.
            final boolean deleteSuccessful = file.delete();
            if (!deleteSuccessful) {
                LogcatProxy.log(String.format(Locale.US,
                                "Failed to delete file from disk: %s", file.getAbsolutePath()));
            }
        } catch (SecurityException e) {
            LogcatProxy.log(String.format(Locale.US,
                            "Failed to delete file file from disk: %s", file.getAbsolutePath()),
                    e);
        }
    }
}
