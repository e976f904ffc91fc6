/*
 * Restores the writer's current file from the writer directory at startup. loadSushiWriter sets up
 * that directory and builds a FileWriterImpl around the file found there, or around null if no
 * file is usable. Any exception instead yields a DummyFileWriter. The file name supplies the
 * version, id and region. The content is read, completed with the JSON suffix if it was left open,
 * and parsed to count its events. A file with a bad name or an old version is deleted. So is one
 * whose content is empty, oversized or not valid JSON.
 */
package com.amazon.mls.config.internal.sushi.writer;

import com.amazon.mls.config.internal.core.logcat.LogLevel;
import com.amazon.mls.config.internal.core.logcat.LogcatProxy;
import com.amazon.mls.config.internal.core.metrics.InternalMetrics;
import com.amazon.mls.config.internal.sushi.SushiFile;
import com.amazon.mls.config.internal.sushi.util.FileUtils;
import com.amazon.mls.config.internal.sushi.util.SafeStreamCloser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class FileWriterLoader {

    private final File writerDir;
    private final SushiFormatter sushiFormatter;

    public FileWriterLoader(File parentDir) {
        this.writerDir = FileUtils.getChildPath(parentDir, "writer");
        this.sushiFormatter = new SushiFormatter();
        LogcatProxy.log("Created Sushi FileWriteLoader with parentDir '" + parentDir.getAbsolutePath());
    }

    public FileWriter loadSushiWriter() {
        FileWriter sushiWriter;
        try {
            FileUtils.setupDir(this.writerDir);
            // loadExistingFile may return null, which the writer treats as having no current file.
            sushiWriter = new FileWriterImpl(writerDir, loadExistingFile());
        } catch (Exception e) {
            InternalMetrics.logCounter("sushi_load_writer_failed_e", 1L);
            LogcatProxy.log(LogLevel.ERROR,
                    "Failed to load the FileWriter for " + writerDir.getAbsolutePath(),
                    e);
            sushiWriter = new DummyFileWriter();
        }
        return sushiWriter;
    }

    private SushiFile loadExistingFile() {
        SushiFile sushiFile;

        final File f = findWriterFile();
        if (f == null) {
            sushiFile =  null;
            LogcatProxy.logForAutomation("No previous Sushi file found");
        } else {
            final FileWriterNameFormatter writerFormat = FileWriterNameFormatter.fromFileName(f.getName());
            if (writerFormat == null) {
                LogcatProxy.log(LogLevel.ERROR,
                                String.format(Locale.US,
                                        "Deleting file with wrong format: %s", f.getAbsolutePath()));
                FileUtils.safelyDeleteFromDisk(f);
                sushiFile =  null;
            } else {
                sushiFile = tryGetSushiFile(writerFormat, f);
                if (sushiFile == null) {
                    LogcatProxy.log(LogLevel.ERROR,
                                    String.format(Locale.US,
                                            "Unexpected file found in file writer dir. Deleting it: %s",
                                            f.getAbsolutePath()));
                    FileUtils.safelyDeleteFromDisk(f);
                    sushiFile =  null;
                } else {
                    LogcatProxy.logForAutomation("Loaded previous Sushi file '" + f.getAbsolutePath() + "'");
                }
            }
        }
        return sushiFile;
    }

    private boolean isOlderVersion(String version) {
        return !"v2".equals(version);
    }

    private File findWriterFile() {
        File file = null;

        // Only the first listed file is used, and File.listFiles gives no ordering guarantee.
        final File[] files = FileUtils.listFiles(this.writerDir);
        if (files != null && files.length > 0) {
            // When more than one file is found, the metric records how many there were.
            if (files.length > 1) {
                InternalMetrics.logCounter("sushi_write_to_file_failed_w", files.length);
            }
            file = files[0];
        }

        return file;
    }

    private SushiFile tryGetSushiFile(FileWriterNameFormatter writerFormat, File file) {
        SushiFile sushiFile = null;
        // A file from any version other than v2 returns null, and the caller then deletes it.
        if (isOlderVersion(writerFormat.getFileVersion())) {
            LogcatProxy.log("Tried to load file from old version " + file.getAbsolutePath());
        } else {
            final SushiFile.Builder fileBuilder = new SushiFile.Builder()
                    .withFileId(writerFormat.getFileId())
                    .withDestinationRegion(writerFormat.getRegion())
                    .withSupportFile(file)
                    .withFileLength(file.length());

            try {
                final String fileContent = parseFile(file);
                sushiFile = getSushiFileFromContent(fileBuilder, fileContent);
            } catch (IOException | JSONException | IllegalArgumentException | SecurityException e) {
                LogcatProxy.log(String.format("Failed loading existing file %s", file.getAbsolutePath()), e);
            }
        }

        return sushiFile;
    }

    private String parseFile(File file) throws IOException, IllegalArgumentException {
        String content;

        final long size = file.length();
        // File.length returns 0 both for an empty file and for a missing one, so both are rejected
        // here.
        if (size == 0) {
            throw new IllegalArgumentException(String.format(
                                                    "File doesn't exist or it is empty! Path = %s",
                                                    file.getAbsolutePath()));
        } else if (size > sushiFormatter.getMaxFileSizeBytes()) {
            throw new IllegalArgumentException(String.format(
                                                    "File size too large. Expected at most %d but found %d!",
                                                    sushiFormatter.getMaxFileSizeBytes(), size));
        }

        final InputStream inputStream = new FileInputStream(file);
        final StringBuilder fileContent = new StringBuilder();
        final byte[] buffer = new byte[1024 * 8];
        final ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();

        try {
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Bytes are collected first and decoded once, so a multi-byte UTF-8 character that
                // falls across the 8 KiB buffer boundary stays whole.
                fileBytes.write(buffer, 0, bytesRead);
            }
        } finally {
            SafeStreamCloser.close(inputStream);
        }

        fileContent.append(fileBytes.toString(SushiFormatter.CHARSET.name()));
        content = fileContent.toString();

        return content;
    }

    private SushiFile getSushiFileFromContent(SushiFile.Builder fileBuilder, String content) throws JSONException {
        boolean open = false;
        String completeFile = content;

        // Content that starts with the prefix but lacks the suffix belongs to a file still being
        // written. The suffix is added only for parsing, and the file is marked open so rotate
        // later writes the suffix to disk. For content {"events":[{...},{...} the parser sees
        // {"events":[{...},{...}]}, giving 2 events and open set to true.
        if (content.startsWith(sushiFormatter.getFilePrefix()) && !content.endsWith(sushiFormatter.getFileSuffix())) {
            completeFile = content + sushiFormatter.getFileSuffix();
            open = true;
        }

        // Content without the prefix is parsed as it stands; invalid JSON throws JSONException,
        // which tryGetSushiFile catches.
        final JSONArray sushiRecords = sushiFormatter.parseSushiEntries(completeFile);
        final SushiFile sushiFile = fileBuilder.withEventCount(sushiRecords.length())
                .withIsOpen(open)
                .build();
        return  sushiFile;
    }

}
