/*
 * Stand-in for the device's speech service (outside code), its service end: the directive, event
 * and device context binders the speech clients bind to. It records each call it is sent, answers
 * the callbacks (SUCCESS; an attachment it holds, or NOT_FOUND) and serves the device context
 * entries it is given. The host binds its binders for the clients' bind intents.
 */
package amazon.speech.simclient.standin;

import amazon.speech.simclient.context.ISimClientContextServer;
import amazon.speech.simclient.directive.Directive;
import amazon.speech.simclient.directive.IAttachmentCallback;
import amazon.speech.simclient.directive.IProxyCallback;
import amazon.speech.simclient.directive.ISimClientDirectiveServer;
import amazon.speech.simclient.event.IEventCallback;
import amazon.speech.simclient.event.ISimClientEventServer;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechServiceStandIn {
    public static final ComponentName COMPONENT =
            new ComponentName("amazon.speech.simclient.standin", "amazon.speech.simclient.standin.SpeechService");
    public static final String PERMISSION = "amazon.speech.permission.SEND_DATA_TO_ALEXA";
    public static final String DIRECTIVE_ACTION = "amazon.speech.simclient.directive.BIND";
    public static final String EVENT_ACTION = "amazon.speech.simclient.event.BIND";
    public static final String CONTEXT_ACTION = "amazon.speech.simclient.context.BIND";
    public static final String FOCUS_ACTION = "amazon.speech.simclient.focus.BIND";

    private static final String SUCCESS = "SUCCESS";

    private final List<String> mRecords = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> mAttachments = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final List<String> mDeviceContext = Collections.synchronizedList(new ArrayList<String>());

    private final ISimClientDirectiveServer.Stub mDirectiveServer = new ISimClientDirectiveServer.Stub() {
        @Override
        public void attachClientInstance(IBinder clientToken) {
            mRecords.add("client attached");
        }

        @Override
        public void acknowledgeDirective(String directiveId) {
            mRecords.add("acknowledge " + directiveId);
        }

        @Override
        public void cancelDirectiveSequence(String sequenceId) {
            mRecords.add("cancel sequence " + sequenceId);
        }

        @Override
        public void cancelCurrentVoiceInteraction() {
            mRecords.add("cancel voice interaction");
        }

        @Override
        public void fetchAttachment(String contentId, IAttachmentCallback callback) throws RemoteException {
            mRecords.add("fetch attachment " + contentId);
            byte[] attachment = mAttachments.get(contentId);
            if (attachment == null) {
                callback.onError("NOT_FOUND");
            } else {
                callback.onAttachmentBytes(attachment);
            }
        }

        @Override
        public void routeProxy(Directive directive) {
            mRecords.add("route " + describe(directive));
        }

        @Override
        public void routeProxySequence(List<Directive> directives, IProxyCallback callback) throws RemoteException {
            routeSequence("route sequence", directives, callback);
        }

        @Override
        public void routeConcurrentProxySequence(List<Directive> directives, IProxyCallback callback)
                throws RemoteException {
            routeSequence("route concurrent sequence", directives, callback);
        }

        @Override
        public void sendExceptionEvent(Directive directive, String errorCode, String errorMessage,
                                       IEventCallback callback) throws RemoteException {
            mRecords.add("exception " + errorCode + " for " + describe(directive) + " message=" + errorMessage);
            if (callback != null) {
                callback.onResult(SUCCESS);
            }
        }
    };

    private final ISimClientEventServer.Stub mEventServer = new ISimClientEventServer.Stub() {
        @Override
        public void sendEvent(String namespace, String name, String brokerUri, String payload,
                              IEventCallback callback) throws RemoteException {
            mRecords.add("event " + namespace + "." + name + (brokerUri == null ? "" : " to " + brokerUri)
                    + " payload=" + payload);
            if (callback != null) {
                callback.onResult(SUCCESS);
            }
        }
    };

    private final ISimClientContextServer.Stub mContextServer = new ISimClientContextServer.Stub() {
        @Override
        public List<String> getDeviceContext() {
            synchronized (mDeviceContext) {
                return new ArrayList<>(mDeviceContext);
            }
        }
    };

    public IBinder directiveServer() {
        return mDirectiveServer;
    }

    public IBinder eventServer() {
        return mEventServer;
    }

    public IBinder contextServer() {
        return mContextServer;
    }

    /** Serves the entry {"header":{namespace,name},"payload":payload} from now on. */
    public void putDeviceContext(String namespace, String name, String payloadJson) {
        mDeviceContext.add("{\"header\":{\"namespace\":\"" + namespace + "\",\"name\":\"" + name
                + "\"},\"payload\":" + payloadJson + "}");
    }

    public void putAttachment(String contentId, byte[] attachment) {
        mAttachments.put(contentId, attachment);
    }

    /** @return what it was sent since the last call, oldest first */
    public List<String> takeRecords() {
        synchronized (mRecords) {
            List<String> records = new ArrayList<>(mRecords);
            mRecords.clear();
            return records;
        }
    }

    private void routeSequence(String what, List<Directive> directives, IProxyCallback callback)
            throws RemoteException {
        StringBuilder record = new StringBuilder(what);
        for (Directive directive : directives) {
            record.append(' ').append(describe(directive));
        }
        mRecords.add(record.toString());
        if (callback != null) {
            callback.onResult(SUCCESS);
        }
    }

    private static String describe(Directive directive) {
        return directive.getNamespace() + "." + directive.getName() + " id=" + directive.getDirectiveId()
                + " sequence=" + directive.getSequenceId() + " keys=" + directive.getKeys()
                + " payload=" + directive.getPayload();
    }
}
