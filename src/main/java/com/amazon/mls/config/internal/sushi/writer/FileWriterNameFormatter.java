/*
 * Parses a writer file name of the form version_id_region into its three fields. fromFileName
 * returns null for any name it cannot parse, and the private constructor leaves that method as the
 * only way to get an instance.
 */
package com.amazon.mls.config.internal.sushi.writer;

import com.amazon.mls.config.internal.core.configuration.Region;
import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;

import java.util.Locale;

public class FileWriterNameFormatter {

    private String version;
    private long fileId;
    private Region region;

    private FileWriterNameFormatter() {}

    public static FileWriterNameFormatter fromFileName(String fileName) {
        FileWriterNameFormatter writerFormat = new FileWriterNameFormatter();
        try {
            // Limit 3 keeps any further underscores inside the region part. For v2_17_<region> the
            // parts give version v2 and id 17; a name with fewer than three parts is rejected.
            String[] parts = fileName.split("_", 3);
            if (parts.length != 3) {
                writerFormat = null;
            } else {
                writerFormat.version = parts[0];
                writerFormat.fileId = Long.parseLong(parts[1]);
                writerFormat.region = Region.getRegionFromString(parts[2]);
            }
        } catch (IllegalArgumentException e) {
            LogcatProxy.log(LogLevel.ERROR,
                    String.format(Locale.US,
                            "Failed to parse the file name for sushi file writer with fileName=%s",
                            fileName),
                    e);
            writerFormat = null;
        }

        return writerFormat;
    }

    public long getFileId() {
        return fileId;
    }

    public Region getRegion() {
        return region;
    }

    public String getFileVersion() {
        return version;
    }
}
