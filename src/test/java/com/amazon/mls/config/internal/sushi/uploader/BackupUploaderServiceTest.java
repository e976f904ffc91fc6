/*
 * Runs BackupUploaderService as a scheduled job against a local upload server and checks what
 * stays on disk. setUp points the property sushi.endpoint.na at the server and creates the writer
 * and file_ring folders under files/mls. Each test drops a file into one of those folders and runs
 * the job through Start.runJob. It then inspects the uploads the server received and the folder
 * listings. The job's extras name the folder, the source group, a storage limit and a scheduling
 * time. tearDown stops the server after each test.
 */
package com.amazon.mls.config.internal.sushi.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.PersistableBundle;

import com.amazon.multimodal.smarthome.harness.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import standin.EventUploadServer;

@RunWith(RobolectricTestRunner.class)
public class BackupUploaderServiceTest {
    private Application app;
    private EventUploadServer server;
    private File parentDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new EventUploadServer();
        // Set before any job runs, so the service finds the local server through this property.
        System.setProperty("sushi.endpoint.na", server.url());
        parentDir = new File(app.getFilesDir(), "mls");
        new File(parentDir, "writer").mkdirs();
        new File(parentDir, "file_ring").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void finishedWriterFileIsRotatedIntoTheRingUploadedAndDeleted() throws Exception {
        // A finished writer file holding two events. The job should move it into the ring, upload
        // it and delete it, leaving both folders empty.
        write(new File(parentDir, "writer/v2_7_NA"), "{\"events\":[{\"e\":1},{\"e\":2}]}".getBytes(StandardCharsets.UTF_8));

        assertTrue(runJob());

        List<String> received = server.takeReceived();
        assertEquals(1, received.size());
        // The server's record of the upload names the event count and the source group passed in
        // the extras.
        assertTrue(received.get(0), received.get(0).contains("2 events sourceGroup=smarthome"));
        assertArrayEquals(new String[0], new File(parentDir, "writer").list());
        assertArrayEquals(new String[0], new File(parentDir, "file_ring").list());
    }

    @Test
    public void serverRejectedFilesStayAndClientRejectedFilesGo() throws Exception {
        // JSON cut short, with the server unavailable. The file still moves into the ring, as
        // v2_1_na_1, and stays there after the failed upload.
        write(new File(parentDir, "writer/v2_7_NA"), "{\"events\":[{\"e\":1}".getBytes(StandardCharsets.UTF_8));
        server.setAvailable(false);
        assertTrue(runJob());
        assertArrayEquals(new String[] {"v2_1_na_1"}, new File(parentDir, "file_ring").list());

        server.setAvailable(true);
        // Replaces the ring file with gzipped text that is not events. With the server back, the
        // job drops the file, and the ring ends empty.
        write(new File(parentDir, "file_ring/v2_1_na_1"), gzip("not events"));
        assertTrue(runJob());
        assertArrayEquals(new String[0], new File(parentDir, "file_ring").list());
    }

    private boolean runJob() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("PARENT_DIR", parentDir.getAbsolutePath());
        extras.putString("SOURCE_GROUP", "smarthome");
        extras.putLong("MAX_STORAGE_BYTES", 1_000_000L);
        // -3,600,000 is one hour in milliseconds, made negative.
        extras.putLong("SCHEDULING_TIME", -3_600_000L);
        // Builds and creates a fresh service for each run, then passes it to Start.runJob with 3
        // and the extras; the test asserts on the boolean that comes back.
        return Start.runJob(Robolectric.buildService(BackupUploaderService.class).create().get(), 3, extras);
    }

    /**
     * Compresses the UTF-8 text. Closing the stream in try-with-resources writes the gzip trailer
     * before the bytes are read.
     */
    private static byte[] gzip(String text) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
