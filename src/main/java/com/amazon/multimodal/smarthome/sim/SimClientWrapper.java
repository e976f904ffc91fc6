/*
 * Wraps the SIM client so that connection state, directive routing and event sending go through
 * one object. connect registers the directive, event, context and explicit-focus clients, then
 * fetches the directive client; both steps must succeed before the connected flag is set.
 * isConnected needs the flag and a live SIM client. disconnect clears the flag at once and tears
 * the client down about a second later on a new background thread. Event sends look up the event
 * client on each call, and directive routing uses the directive client kept from connect or the
 * constructor.
 */
package com.amazon.multimodal.smarthome.sim;

import amazon.speech.simclient.common.InvocationStatus;
import amazon.speech.simclient.common.SimClient;
import amazon.speech.simclient.context.ContextClient;
import amazon.speech.simclient.directive.Directive;
import amazon.speech.simclient.directive.DirectiveClient;
import amazon.speech.simclient.directive.DirectiveKeys;
import amazon.speech.simclient.event.EventClient;
import amazon.speech.simclient.event.EventMetadata;
import amazon.speech.simclient.event.EventStatusCallback;
import amazon.speech.simclient.focus.ExplicitFocusClient;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.amazon.multimodal.smarthome.sim.common.Logger;

/**
 * Wrapper around the Sim client. All Sim client operations should happen through this class
 */
public class SimClientWrapper {

    private static Logger logger = new Logger("MultimodalSimClientWrapper", SimClientWrapper.class.getSimpleName());

    /**
     * Set to null when the delayed teardown is scheduled, which makes isConnected return false from then on.
     */
    private SimClient mSimClient;
    private DirectiveClient mDirectiveClient;

    // Connected flag
    private boolean mIsConnected;

    // Delay before the SIM client is torn down in the background
    private static long SIM_CLIENT_TEARDOWN_WAIT_TIME = 1000;

    /**
     * mDirectiveClient stays null until connect succeeds.
     */
    public SimClientWrapper() {
        mSimClient = new SimClient();
    }

    /**
     * Constructor taking an existing SIM client and directive client.
     * @param simClient
     * @param directiveClient
     */
    public SimClientWrapper(SimClient simClient, DirectiveClient directiveClient) {
        // The wrapper is still not connected after this constructor; connect must run, and
        // initDirectiveClient then replaces the given directive client with the one fetched from
        // simClient.
        mSimClient = simClient;
        mDirectiveClient = directiveClient;
    }

    /**
     * Connect to the underlying SIM client.
     * @param context : application context
     * @return true if connection is established. false otherwise.
     */
    public boolean connect(Context context) {
        boolean connected = false;
        if(context == null) {
            logger.loge("connect", "Null context. Failed to connect to SIM client");
            mIsConnected = false;
        } else {
            // The && short-circuits, so the directive client is fetched only when every
            // registration succeeded.
            connected = registerComponents(context) && initDirectiveClient();
            mIsConnected = connected;
        }
        return mIsConnected;
    }

    /**
     * Disconnect the underlying SIM client.
     */
    public void disconnect() {
        logger.methodEntry("disconnect");
        if(!isConnected()) {
            logger.logd("disconnect", "disconnect: SimClient is already null");
        } else {
            // tearDownSimClient only schedules the teardown, so the flag is cleared here first;
            // isConnected reports false immediately, although the client is torn down about 1000
            // ms later.
            tearDownSimClient();
            mIsConnected = false;
        }
    }

    protected void tearDownSimClient() {
        // Each disconnect starts its own thread. getLooper blocks until that thread has started,
        // and returns null only if the thread is not alive.
        final HandlerThread handlerThread = new HandlerThread("disConnectHandler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();

        if(looper == null) {
            logger.loge("tearDownSimClient", "Null looper. Tearing down sim client on current thread");
            // On this path teardown runs synchronously, and mSimClient and mDirectiveClient keep
            // their references.
            mSimClient.teardown();
        } else {
            final SimClient simClient = mSimClient;
            mSimClient = null;
            mDirectiveClient = null;
            Handler handler = new Handler(looper);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logger.logi("tearDownSimClient", "tearing down sim client in back ground");
                    simClient.teardown();
                    handlerThread.quit();
                }
            }, SIM_CLIENT_TEARDOWN_WAIT_TIME);
        }
    }

    public boolean isConnected() {
        if(!mIsConnected || mSimClient == null) {
            return false;
        }
        return true;
    }

    private boolean registerComponents(Context context) {
        boolean registered = false;
        if (mSimClient == null) {
            mSimClient = new SimClient();
        }
        try {
            // Registration stops at the first ServiceNotAvailableException, so later handles stay
            // unregistered and the method returns false.
            mSimClient.registerClient(context, DirectiveClient.HANDLE);
            mSimClient.registerClient(context, EventClient.HANDLE);
            mSimClient.registerClient(context, ContextClient.HANDLE);
            mSimClient.registerClient(context, ExplicitFocusClient.HANDLE);
            registered = true;
        } catch (SimClient.ServiceNotAvailableException e) {
            logger.logwtf("registerComponents","Services not available." + e);
        }
        return registered;
    }

    private boolean initDirectiveClient() {
        boolean initializationSuccessful = false;
        mDirectiveClient = mSimClient.get(DirectiveClient.HANDLE);
        if (mDirectiveClient == null) {
            logger.logwtf("initDirectiveClient","DirectiveClient is null");
        } else {
            initializationSuccessful = true;
        }
        return initializationSuccessful;
    }

    /**
     * Does not check isConnected; mDirectiveClient must already be set by connect or the
     * two-argument constructor. Returns true only when routeProxy reports
     * InvocationStatus.SUCCESS. mKeys is passed unchanged to the DirectiveKeys constructor.
     */
    public boolean routeProxyWODirectiveSequencing(String correlationId, String messageId,
                                                   String namespace, String name, String mKeys, String payload){
        boolean success = false;
        Directive directive = createDirective(correlationId, messageId, namespace, name, mKeys, payload);
        if (directive == null) {
            logger.logwtf("routeProxyWODirectiveSequencing","Failed to create Directive.");
        } else {
            InvocationStatus status = mDirectiveClient.routeProxy(directive);
            logger.logd("routeProxyWODirectiveSequencing", "InvocationStatus: status:" + status.toString() );
            if (status != InvocationStatus.SUCCESS) {
                logger.loge("routeProxyWODirectiveSequencing","Failed to route Directive");
            } else {
                success = true;
            }
        }
        return success;
    }


    private Directive createDirective(String correlationId, String messageId,
                                      String namespace, String name, String mKeys, String payload){

        return new Directive(correlationId, messageId, namespace, name, new DirectiveKeys(mKeys), payload);
    }

    /**
     * event must be non-null; only its header and payload are sent, and flags is ignored.
     */
    public boolean sendEvent(SimEvent event, EventStatusCallback callback) {
        return sendEvent(event.header, event.payload, callback);
    }

    /**
     * A true result means only that the event was handed to the event client; the outcome of
     * delivery arrives through callback.
     */
    public boolean sendEvent(Header header, String payload, EventStatusCallback callback) {
        boolean sendEventSuccessful = false;
        if(!isConnected()) {
            logger.loge("sendEvent", "SimClient is null");
        } else {
            EventClient eventClient = getEventClient();
            if (eventClient == null) {
                logger.logwtf("sendEvent", "event client is null");
            } else {
                eventClient.sendEvent(new EventMetadata(header.getNamespace(), header.getName()), payload, callback);
                sendEventSuccessful = true;
            }
        }
        return sendEventSuccessful;
    }

    /**
     * Same checks as the two-argument form, but brokerUri is also carried in the EventMetadata.
     */
    public boolean sendEvent(Header header, String payload, String brokerUri,
                             EventStatusCallback callback) {
        boolean sendEventSuccessful = false;
        if(!isConnected()) {
            logger.loge("sendEventWithUri", "SimClient is null");
        } else {
            EventClient eventClient = getEventClient();
            if (eventClient == null) {
                logger.logwtf("sendEventWithUri", "event client is null");
            } else {
                eventClient.sendEvent(new EventMetadata(header.getNamespace(), header.getName(), true, brokerUri), payload, callback);
                sendEventSuccessful = true;
            }
        }
        return sendEventSuccessful;
    }

    /**
     * Looked up from mSimClient on every call rather than cached, and left protected so it can be
     * overridden.
     */
    protected EventClient getEventClient() {
        return mSimClient.get(EventClient.HANDLE);
    }
}
