/*
 * Drives the Nexus event pipeline on Robolectric, from recording an event to its upload. An app
 * event recorded through MetricsUtils is written as a plain file under the producer's directory in
 * app storage. It is then uploaded to a local EventUploadServer, either by EventUploadService, by
 * the scheduled UploadJobService, or through an alarm set by the alarm upload scheduler. setUp
 * registers a signed-in account and device type, clears the DeviceInfo singleton so it reads them
 * anew, and points both endpoint properties at the server. tearDown stops the server. Each test
 * checks the stored text, what the server received, and how many .gz files remain.
 */
package com.amazon.client.metrics.nexus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.multimodal.smarthome.commons.metrics.smarthome.SmartHomeEventFactory;
import com.amazon.identity.auth.device.api.SignInStandIn;
import com.amazon.multimodal.smarthome.commons.utils.DeviceInfo;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import standin.EventUploadServer;

@RunWith(RobolectricTestRunner.class)
public class NexusEventUploadTest {
    /**
     * Producer id, used both as the upload intent extra and as the directory name under
     * getFilesDir where events are kept.
     */
    private static final String PRODUCER = "mm-smarthome";

    private Application app;
    private EventUploadServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device the app's events describe: a signed-in account, read anew
        SignInStandIn.register(app, PlatformArea.ACCOUNT, PlatformArea.US_PFM);
        SignInStandIn.setDeviceType(app, "STANDIN_DEVICE");
        // DeviceInfo keeps a static instance; clearing it makes the next event pick up the device
        // type and account registered just above.
        Field deviceInfo = DeviceInfo.class.getDeclaredField("instance");
        deviceInfo.setAccessible(true);
        deviceInfo.set(null, null);
        server = new EventUploadServer();
        // Both endpoint properties name the same server, so uploads reach it whichever of the two
        // the client reads.
        System.setProperty("nexus.endpoint.prod", server.url());
        System.setProperty("nexus.endpoint.preprod", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordedEventIsStoredThenUploadedByTheServiceAndDeleted() throws Exception {
        record("DeviceTap");
        // Before any upload, the plain stored file holds the event as JSON text with its name, the
        // app version and CUSTOMER_LINKABLE.
        assertTrue(storedText().contains("\"eventName\":\"DeviceTap\""));
        assertTrue(storedText().contains("\"appVersion\":\"1.0\""));
        assertTrue(storedText().contains("CUSTOMER_LINKABLE"));

        // The forced upload finishes before the asserts because startUploadService drains every
        // looper.
        startUploadService();

        List<String> received = server.takeReceived();
        assertEquals(1, received.size());
        // The server keeps one received entry per upload; its text reports the count, here one
        // event.
        assertTrue(received.get(0), received.get(0).contains("1 events"));
        assertTrue(received.get(0), received.get(0).contains("DeviceTap"));
        // After a successful upload no gzipped file is left in the producer directory.
        assertEquals(0, gzipFiles().length);
    }

    @Test
    public void fileRejectedByTheServerIsKeptAndSentByTheScheduledJob() throws Exception {
        record("First");
        // With the server refusing, the upload fails, the gzipped file stays on disk and a job is
        // left pending in the JobScheduler.
        server.setAvailable(false);
        startUploadService();
        assertEquals(1, gzipFiles().length);

        server.setAvailable(true);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        // Before the job runs, its SCHEDULING_TIME extra is set to 24 × 3600 × 1000 = 86,400,000
        // ms below zero. The job is then expected to send the kept file and delete it.
        job.getExtras().putLong("SCHEDULING_TIME", -24 * 3600 * 1000L);
        // The job is run directly on a freshly created UploadJobService, with the pending job's id
        // and its changed extras.
        assertTrue(Start.runJob(Robolectric.buildService(UploadJobService.class).create().get(),
                job.getId(), job.getExtras()));

        List<String> received = server.takeReceived();
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).contains("First"));
        assertEquals(0, gzipFiles().length);
    }

    @Test
    public void alarmSchedulerStartsTheUploadOfItsProducers() throws Exception {
        record("ByAlarm");
        // An alarm scheduler built from config (600, false) is configured for PRODUCER, which
        // leaves an alarm in AlarmManager.
        UploadSchedulerFactory.createAlarmUploadScheduler(new AlarmUploadSchedulerConfig(600, false))
                .configure(app, PRODUCER);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm's PendingIntent is unwrapped to the Intent it would deliver. That Intent
        // starts the upload service at once instead of waiting for the alarm time.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(EventUploadService.class, fired).create().startCommand(0, 1);
        idleAll();

        List<String> received = server.takeReceived();
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).contains("ByAlarm"));
    }

    @Test
    public void eventIsStoredUnderALocaleWithNonAsciiDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is switched to Thai with Thai digits, so default-locale number
        // formatting yields non-ASCII digits. The finally block restores the old locale so later
        // tests keep it.
        Locale.setDefault(Locale.forLanguageTag("th-TH-u-nu-thai"));
        try {
            record("ThaiDigits");
        } finally {
            Locale.setDefault(locale);
        }
        // The event must still be stored and readable as UTF-8 text.
        assertTrue(storedText().contains("ThaiDigits"));
    }

    /** The app's own event, recorded as its screens record theirs. */
    private void record(String eventName) {
        // The event comes from SmartHomeEventFactory for this app, so it carries the account and
        // device set in setUp.
        MetricsUtils.recordNexusMetric(app,
                new SmartHomeEventFactory().getSmartHomeEvent(app).setEventName(eventName).setEventType("UserClick"));
    }

    private void startUploadService() {
        Intent intent = new Intent("com.amazon.client.metrics.nexus.action.UPLOAD_EVENTS")
                .putExtra("EXTRA_PRODUCER_ID", PRODUCER)
                .putExtra("FORCED_UPLOAD", true);
        // startCommand passes flags 0 and start id 1; idleAll then runs the work the service
        // posted.
        Robolectric.buildService(EventUploadService.class, intent).create().startCommand(0, 1);
        idleAll();
    }

    private static void idleAll() {
        // Runs every queued task on every Robolectric looper, so posted work has finished before
        // the asserts read files or the server.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private String storedText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (File file : new File(app.getFilesDir(), PRODUCER).listFiles()) {
            // Only plain event files are read, named "file." and not ending in .gz, because
            // gzipped bytes would not be readable text.
            if (file.getName().startsWith("file.") && !file.getName().endsWith(".gz")) {
                text.append(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        }
        return text.toString();
    }

    private File[] gzipFiles() {
        // Lists only the gzipped files in the producer directory.
        return new File(app.getFilesDir(), PRODUCER).listFiles((dir, name) -> name.endsWith(".gz"));
    }
}
