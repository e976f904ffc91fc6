/*
 * Tests the directive client against a speech service that PlatformArea installs into the
 * Robolectric application. setUp registers the client under DirectiveClient.HANDLE through a
 * SimClient, then idles until the service logs the attachment. Each test calls the client and
 * compares two things: the service's log lines, taken and cleared with takeRecords(), and the
 * callback results gathered in results. The tests cover acknowledging, cancelling and routing
 * directives, fetching attachments on the main looper, and sending an exception event for a
 * directive carried in an Intent.
 */
package amazon.speech.simclient.directive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.common.InvocationStatus;
import amazon.speech.simclient.common.SimClient;
import amazon.speech.simclient.event.EventResult;
import amazon.speech.simclient.event.EventStatusCallback;
import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.multimodal.smarthome.harness.PlatformArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectiveClientTest {
    /**
     * The log line expected for routing the plain directive. Later expectations take substring(6),
     * which drops the six-character "route " prefix, to build the sequence and exception lines.
     */
    private static final String ROUTE_D2 = "route ListRenderer.Render id=d2 sequence=s1 keys={\"isBlocking\":false}"
            + " payload={\"a\":1}";
    /**
     * One directive whose keys mark it blocking, and one non-blocking directive whose fields match
     * ROUTE_D2.
     */
    private final Directive blocking = new Directive("d1", "s1", "Alexa.Presentation", "RenderDocument",
            new DirectiveKeys("{\"isBlocking\":true}"), "{}");
    private final Directive plain = new Directive("d2", "s1", "ListRenderer", "Render",
            new DirectiveKeys("{\"isBlocking\":false}"), "{\"a\":1}");
    private final List<String> results = new ArrayList<>();
    private SpeechServiceStandIn speech;
    private DirectiveClient client;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        speech = PlatformArea.installSpeech(app);
        SimClient simClient = new SimClient();
        simClient.registerClient(app, DirectiveClient.HANDLE);
        client = simClient.get(DirectiveClient.HANDLE);
        idle();
        // Registration must reach the service, which logs "client attached"; taking the records
        // here leaves the log empty for the tests.
        assertEquals(Arrays.asList("client attached"), speech.takeRecords());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acknowledgesBlockingDirectivesCancelsAndRoutesProxies() {
        assertEquals(InvocationStatus.SUCCESS, client.acknowledgeDirective(blocking));
        // Both acknowledgements return SUCCESS, yet only the blocking one shows up in the log.
        assertEquals(InvocationStatus.SUCCESS, client.acknowledgeDirective(plain));
        assertEquals(InvocationStatus.SUCCESS, client.cancelDirectiveSequence(blocking));
        assertEquals(InvocationStatus.SUCCESS, client.routeProxy(plain));
        // A directive with null fields is rejected with INVALID_INPUT and adds no log line.
        assertEquals(InvocationStatus.INVALID_INPUT, client.routeProxy(new Directive("d3", "s1", null, "X", null, "{}")));
        // The proxy callback is a Binder stub, and its single result lands in results.
        assertEquals(InvocationStatus.SUCCESS, client.routeProxySequence(Arrays.asList(plain), new IProxyCallback.Stub() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        }));

        // The expected order is: the acknowledge of d1 only, the cancel of sequence s1, the single
        // route, then the sequence route built from the same directive text.
        assertEquals(Arrays.asList("acknowledge d1", "cancel sequence s1", ROUTE_D2, "route sequence " + ROUTE_D2.substring(6)),
                speech.takeRecords());
        assertEquals(Arrays.asList("SUCCESS"), results);
    }

    @Test
    public void attachmentsAndTheirErrorsArriveOnTheMainLooper() {
        // Only cid:1 has data, so the fetch of cid:2 must end in NOT_FOUND.
        speech.putAttachment("cid:1", "image".getBytes());
        DirectiveAttachmentCallback callback = new DirectiveAttachmentCallback() {
            @Override
            public void onAttachment(DirectiveAttachment attachment) {
                // try-with-resources reads the stream fully and closes it; any failure is recorded
                // as its toString, so it shows up in the assertion.
                try (InputStream in = attachment.openStream()) {
                    results.add(new String(in.readAllBytes()));
                } catch (Exception e) {
                    results.add(e.toString());
                }
            }

            @Override
            public void onError(AttachmentError error) {
                results.add(error.name());
            }
        };

        client.fetchAttachment("cid:1", callback);
        client.fetchAttachment("cid:2", callback);
        // Neither callback runs inside fetchAttachment; both wait for the main looper.
        assertTrue(results.isEmpty());
        idle();

        // Idling delivers both results in request order.
        assertEquals(Arrays.asList("image", "NOT_FOUND"), results);
    }

    @Test
    public void sendsAnExceptionEventForTheDirectiveOfAnIntent() {
        EventStatusCallback callback = new EventStatusCallback() {
            @Override
            public void onResult(EventResult result) {
                results.add(result.name());
            }
        };
        // The directive travels in the Intent as the EXTRA_DIRECTIVE extra.
        Intent intent = new Intent("some.Directive").putExtra(DirectiveIntent.EXTRA_DIRECTIVE, plain);

        assertEquals(InvocationStatus.SUCCESS, client.sendExceptionEvent(intent, ErrorCode.UNSUPPORTED_OPERATION, callback));
        // An Intent without that extra gets INVALID_INPUT and sends nothing.
        assertEquals(InvocationStatus.INVALID_INPUT,
                client.sendExceptionEvent(new Intent("some.Directive"), ErrorCode.UNSUPPORTED_OPERATION, callback));

        // The single log line names the error code, the directive and an empty message, and the
        // callback reports SUCCESS.
        assertEquals(Arrays.asList("exception UNSUPPORTED_OPERATION for " + ROUTE_D2.substring(6) + " message="),
                speech.takeRecords());
        assertEquals(Arrays.asList("SUCCESS"), results);
    }
}
