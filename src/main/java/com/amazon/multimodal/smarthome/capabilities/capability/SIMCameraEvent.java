/*
 * Sends a live camera playback requested event for one smart home device over the SIM client and
 * reports the outcome to the request's callback. sendViewCameraEvent validates the request, builds
 * a JSON payload of entity id, session id and marketplace id, opens a SimClientWrapper and sends
 * the event with an EventStatusCallback. The outcome is reported directly when validation, payload
 * building or sendEvent fails. Otherwise it comes later from the status callback, which also
 * disconnects the wrapper. Every report goes through invokeCallback, using the single
 * ViewCameraResponse created in the constructor.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import amazon.speech.simclient.event.EventResult;
import amazon.speech.simclient.event.EventStatusCallback;

import android.content.Context;

import com.amazon.alexapfm.accounts.PFMHelper;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.request.ViewCameraRequest;
import com.amazon.multimodal.smarthome.commons.response.ViewCameraResponse;
import com.amazon.multimodal.smarthome.sim.Header;
import com.amazon.multimodal.smarthome.sim.SimClientWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SIMCameraEvent {
    private static final String REQUEST_PARAM_ENTITY_ID = "entityId";
    private static final String REQUEST_PARAM_SESSION_ID = "sessionId";
    private static final String REQUEST_PARAM_MARKETPLACE_ID = "marketplaceId";
    private static final String REQUEST_HEADER_NAMESPACE = "HomeAutomationMedia";
    private static final String REQUEST_HEADER_NAME = "liveCameraPlaybackRequested";

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            SIMCameraEvent.class.getSimpleName());

    private SmartHomeOperationCallback mCallback;
    private ViewCameraRequest mRequest;
    private Context mAppContext;
    /**
     * There is one response object per instance; each report sets its success flag before passing
     * it on, so calling sendViewCameraEvent again reuses the same object.
     */
    private final ViewCameraResponse mResponse;

    public SIMCameraEvent(ViewCameraRequest request) {
        this.mRequest = request;
        this.mAppContext = request.getAppContext();
        this.mCallback = request.getCallback();
        this.mResponse = new ViewCameraResponse();
    }

    /**
     * Sends the live camera playback requested event for the requested device through the SIM client.
     */
    public void sendViewCameraEvent() {
        // A failed check reports failure without ever connecting to the SIM client.
        if (!isValidRequest()) {
            logger.loge("sendCameraEvent", "Invalid Request");
            invokeCallback(false); // Invalid Request, hence calling failure callback
            return;
        }
        logger.logi("sendCameraEvent", "entityId:"
                + mRequest.getSmartHomeDevice().getEntityId() + " sessionId:" + mRequest.getSessionId());

        // Create JSON string as per the header name and related values.
        String marketPlaceId = PFMHelper.getInstance(mAppContext).getUserPFM();

        // Example payload: {"entityId":"E1","sessionId":"S1","marketplaceId":"M1"}. A null session
        // id or marketplace id leaves that key out, because org.json put with a null value removes
        // the mapping.
        JSONObject payload = new JSONObject();
        try {
            payload.put(REQUEST_PARAM_ENTITY_ID, mRequest.getSmartHomeDevice().getEntityId());
            payload.put(REQUEST_PARAM_SESSION_ID, mRequest.getSessionId());
            payload.put(REQUEST_PARAM_MARKETPLACE_ID, marketPlaceId);
        } catch (JSONException e) {
            logger.logwtf("sendCameraEvent", "Failed to create JSON Object to send view camera event"
                    + e);
            invokeCallback(false);
            return;
        }

        Header header = new Header(REQUEST_HEADER_NAMESPACE, REQUEST_HEADER_NAME);
        SimClientWrapper clientWrapper = new SimClientWrapper();
        // Connect is requested before sendEvent, and the same wrapper is handed to the status
        // callback so it can be disconnected once a result arrives.
        clientWrapper.connect(mAppContext);
        boolean sendEventSuccess = clientWrapper.sendEvent(header, payload.toString(),
                getEventStatusCallback(clientWrapper));

        if (!sendEventSuccess) { // if sendEvent failed, then it returns false and it will not call
            // event callback hence we need to take care of the post-processing.
            invokeCallback(false);
            clientWrapper.disconnect();
        }
    }

    /**
     * Returns the EventStatusCallback passed to SimClientWrapper.sendEvent().
     */
    private EventStatusCallback getEventStatusCallback(final SimClientWrapper clientWrapper) {
        return new EventStatusCallback() {
            @Override
            public void onResult(EventResult eventResult) {
                // Disconnecting first means the connection is already released by the time the
                // caller's callback runs.
                if (clientWrapper != null && clientWrapper.isConnected()) {
                    clientWrapper.disconnect();
                }
                // Any result other than EventResult.SUCCESS is reported as a failure.
                boolean isSuccess = (eventResult == EventResult.SUCCESS);
                invokeCallback(isSuccess);
                logger.logi("EventStatusCallback", "isSuccess:" + isSuccess);
            }
        };
    }

    private boolean isValidRequest() {
        String methodName = "isValidRequest";
        boolean returnVal = false;
        // The checks run in the order context, device, entity id, and the first failing one
        // decides the result. mRequest itself is not checked, since the constructor has already
        // dereferenced it.
        if (mAppContext == null) {
            logger.loge(methodName, "AppContext is null");
        } else if (mRequest.getSmartHomeDevice() == null) {
            logger.loge(methodName, "SmartHomeDevice in request is null");
        } else {
            String entityId = mRequest.getSmartHomeDevice().getEntityId();
            if (entityId == null || entityId.isEmpty()) {
                logger.loge(methodName, "Entity ID is null or blank");
            } else {
                returnVal = true;
            }
        }
        return returnVal;
    }

    private void invokeCallback(boolean isSuccess) {
        // Without a callback the outcome is dropped and the response flag is left unchanged.
        if (mCallback != null) {
            mResponse.setIsSuccess(isSuccess);
            if (isSuccess)
                mCallback.onSuccess(mResponse);
            else
                mCallback.onFailure(mResponse);
        }
    }
}
