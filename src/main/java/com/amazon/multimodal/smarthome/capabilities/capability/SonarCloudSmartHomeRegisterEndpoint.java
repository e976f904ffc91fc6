/*
 * Builds a registerEndpoint event for one proactive discovery request and sends it over a
 * SimClientWrapper connection to the smart home events path. registerEndpoint connects first. It
 * then merges the request's serialized discovery payload with an endpoints array built from the
 * request's devices, starts the timer and count metrics, and sends. The status callback stops the
 * timer and disconnects, then either resends on a retryable failure or reports the outcome.
 * invokeCallback is the one place that turns an outcome into success or failure metrics and a call
 * to the request's callback. Instance fields carry state between a send and its later callback, so
 * one instance serves one request and its retries.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import static com.amazon.multimodal.smarthome.capabilities.constants.CommonConstants.LOG_PREFIX;

import amazon.speech.simclient.event.EventResult;
import amazon.speech.simclient.event.EventStatusCallback;

import android.content.Context;
import android.os.SystemClock;

import com.amazon.multimodal.smarthome.capabilities.constants.MetricsConstant;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.ProactiveAlexaDiscoveryRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.sim.Header;
import com.amazon.multimodal.smarthome.sim.SimClientWrapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SonarCloudSmartHomeRegisterEndpoint provides the ways to update the SonarCloud via Simclient
 * registerEndpoint event.
 *
 */
public class SonarCloudSmartHomeRegisterEndpoint {

    /**
     * Key under "event" whose value createRequestPayload replaces with the object holding the
     * endpoints array.
     */
    private static final String REQUEST_PARAM_PAYLOAD = "payload";
    // Retry mechanism if sending payload to SonarCloud failed with a retryable result
    private static final int MAX_SIM_RETRY = 5;
    /**
     * Belongs to the instance, starts at 0 and is never reset. The check passes while it is 0
     * through 4, so up to 5 resends can follow the first send. It is raised only after
     * registerEndpoint returns.
     */
    private int retry = 0;
    // SimClient header and Uri
    static final String SMART_HOME_SONAR_EVENTS_URI = "/v2/smarthome/events";

    /**
     * Namespace and name of the Header that getRequestHeader builds for every send, retries
     * included.
     */
    private static final String REQUEST_HEADER_NAMESPACE = "SmartCloud";
    private static final String REQUEST_HEADER_NAME = "Response";

    /**
     * Keys of the outgoing JSON: event wraps payload, payload holds endpoints, and each endpoints
     * entry carries the endpoint keys below.
     */
    private static final String REQUEST_PARAM_EVENT = "event";
    private static final String REQUEST_PARAM_ENDPOINTS = "endpoints";
    private static final String REQUEST_PARAM_ENDPOINT_ID = "endpointId";
    private static final String REQUEST_PARAM_ENDPOINT_FRIENDLY_NAME = "friendlyName";
    private static final String REQUEST_PARAM_ENDPOINT_MANUFACTURER_NAME = "manufacturerName";
    private static final String REQUEST_PARAM_ENDPOINT_FRIENDLY_DECRIPTION = "friendlyDescription";
    private static final String REQUEST_PARAM_ENDPOINT_DISPLAY_CATEGORIES = "displayCategories";
    private static final String REQUEST_PARAM_CAPABILITIES = "capabilities";

    /**
     * Keys for each entry of an endpoint's capabilities array; interface is filled from the
     * capability's namespace.
     */
    private static final String REQUEST_PARAM_CAPABILITY_TYPE = "type";
    private static final String REQUEST_PARAM_CAPABILITY_INTERFACE = "interface";
    private static final String REQUEST_PARAM_CAPABILITY_VERSION = "version";

    /**
     * Taken from the request once in the constructor; used to connect the client and to publish
     * the success and failure metrics.
     */
    private Context mAppContext;
    // Metrics
    private long mStartTime;
    /**
     * Started in registerEndpoint and stopped in the status callback. Each resend overwrites it
     * with a new timer and also resets mStartTime, which only feeds a log line.
     */
    private TimerMetric mTimerMetric;
    // Smart Home Capabilities Request, Response, Callback
    private ProactiveAlexaDiscoveryRequest mRequest;
    /**
     * A single response object reused by every invokeCallback call; only its success flag is set
     * here.
     */
    private final BaseSmartHomeResponse mResponse;
    /**
     * May be null, in which case invokeCallback neither reports nor publishes metrics.
     */
    private SmartHomeOperationCallback mCallback;
    private MetricsHelper mMetricsHelper;

    //Logger
    private static final SHLogger logger = new SHLogger(LOG_PREFIX, SonarCloudSmartHomeRegisterEndpoint.class.getSimpleName());


    /**
     * Copies the context and callback out of the request up front. The request itself is kept for
     * the devices, discovery payload and context it supplies later.
     */
    public SonarCloudSmartHomeRegisterEndpoint(final ProactiveAlexaDiscoveryRequest request) {

        mAppContext = request.getAppContext();
        mResponse = new BaseSmartHomeResponse();
        mRequest = request;
        mCallback = request.getCallback();
        mMetricsHelper = new MetricsHelper();
    }

    /**
     * Connects before building the payload, so both failure branches must disconnect the wrapper
     * they opened. When sendEvent accepts the event, the status callback does the disconnect
     * instead.
     */
    public void registerEndpoint() {

        logger.methodEntry("registerEndpoint");

        final SimClientWrapper clientWrapper = getSimClientWrapper();
        clientWrapper.connect(mAppContext);

        final String requestPayload = getRequestPayload();

        // Null means serialization or JSON building failed. Nothing is sent and no timer or count
        // metric is recorded, but a failure metric still is when a callback exists.
        if (requestPayload == null) {
            logger.logd("registerEndpoint", "Got request payload as null");
            invokeCallback(false);
            clientWrapper.disconnect();
        } else {
            // Start timer and time measurement for SonarCloudProactiveDiscovery metric
            mStartTime = getUpTime();
            // Timer and count are recorded on every call, so each retry adds another count and
            // replaces the running timer.
            mTimerMetric = MetricsUtils.startNetworkTimerMetric(mRequest.getAppContext(), MetricsConstant.METRIC_PROGRAM_NAME,
                    MetricsConstant.METRIC_SONARCLOUD_PROACTIVE_DISCOVERY);
            // Increment SonarCloudProactiveDiscovery_Count
            mMetricsHelper.publishCountMetrics(mRequest.getAppContext(), MetricsConstant.METRIC_SONARCLOUD_PROACTIVE_DISCOVERY);
            // The status callback is bound to this wrapper, so it disconnects the same connection
            // this call opened.
            final boolean isSendEventSuccess =
                    clientWrapper.sendEvent(
                            getRequestHeader(), requestPayload, SMART_HOME_SONAR_EVENTS_URI, getEventStatusCallback(clientWrapper));

            // A false return reports failure at once; no retry is attempted on this path.
            if (!isSendEventSuccess) {
                invokeCallback(false);
                clientWrapper.disconnect();
            }
        }
    }

    //Sonar request header.
    Header getRequestHeader() {
        return new Header(REQUEST_HEADER_NAMESPACE, REQUEST_HEADER_NAME);
    }

    //Payload to update the sonarcloud smart home skill
    String getRequestPayload() {
        // Returns null on any failure: a serialization error, null serialized text, or a
        // JSONException in createRequestPayload. registerEndpoint treats null as do not send.
        logger.methodEntry("getRequestPayload");

        String requestPayload = null;
        final ObjectMapper objectMapper = getObjectMapper();

        // fetch payload from request
        String discoveryPayload;
        try {
            // Jackson turns the request's discovery payload object into JSON text, which
            // createRequestPayload parses back into a JSONObject to edit.
            discoveryPayload = objectMapper.writeValueAsString(mRequest.getProactiveDiscoveryPayload());
            logger.logd("getRequestPayload", "proactiveDiscovery payload : " + discoveryPayload);
        } catch (JsonProcessingException e) {
            logger.logwtf("getRequestPayload", "Failed to serialize proactive discovery payload" + e);
            return requestPayload;
        }

        // create payload for sim client
        if (discoveryPayload == null) {
            logger.loge("getRequestPayload", "Got null discovery payload from request");
        } else {

            final JSONObject payload = createRequestPayload(mRequest.getSmartHomeDevices(), discoveryPayload);
            logger.logd("getRequestPayload", "requestPayload : " + payload);
            if (payload != null) {
                requestPayload = payload.toString();
            }
        }

        return requestPayload;
    }

    /**
     * Fill the endpoint tag with the given list of appliance items.
     *
     * @param applianceList    list of SmartHomeDevices to be added to the endpoint tag.
     * @param discoveryPayload the payload received from the proactive discovery request
     * @return JSONObject containing the payload to the sim client or null if unsuccessful.
     */
    JSONObject createRequestPayload(final List<SmartHomeDevice> applianceList, final String discoveryPayload) {
        logger.methodEntry("createRequestPayload");

        final JSONObject updatedPayload;
        // The discovery text must be valid JSON with an object under "event", or org.json throws
        // and null is returned. Example: {"event":{"h":1,"payload":{"x":2}}} becomes
        // {"event":{"h":1,"payload":{"endpoints":[...]}}}. Other event keys are kept and the old
        // payload contents are dropped.
        try {
            final JSONObject endpointsObj = new JSONObject();
            // The endpoints array is built before parsing, so device data is read even when the
            // discovery text then fails to parse.
            endpointsObj.put(REQUEST_PARAM_ENDPOINTS, getEndpointsParams(applianceList));
            updatedPayload = new JSONObject(discoveryPayload);

            final JSONObject eventObj = updatedPayload.getJSONObject(REQUEST_PARAM_EVENT);
            eventObj.put(REQUEST_PARAM_PAYLOAD, endpointsObj);
            // Stores the edited event back under the same key; getJSONObject returned the nested
            // object itself, which the line above changed in place.
            updatedPayload.put(REQUEST_PARAM_EVENT, eventObj);
        } catch (JSONException jsonError) {
            logger.logwtf("createRequestPayload", "JSONException: Failed to create request payload : " + jsonError);
            return null;
        }

        return updatedPayload;
    }

    /**
     * Fill all the device details into the endpoints array.
     *
     * @param applianceList list of SmartHomeDevices to be added to the endpoints array.
     * @return JSONArray containing the filled out appliance details.
     */
    JSONArray getEndpointsParams(final List<SmartHomeDevice> applianceList) {
        logger.methodEntry("getEndpointsParams");

        final JSONArray endpoints = new JSONArray();

        // A null list throws here, and an empty list yields an empty array that is still sent. A
        // JSONException on one device drops only that device; the rest are still added.
        for (final SmartHomeDevice appliance : applianceList) {
            try {
                final JSONObject applianceDetail = new JSONObject();
                applianceDetail.put(REQUEST_PARAM_ENDPOINT_ID, appliance.getApplianceId());
                applianceDetail.put(REQUEST_PARAM_ENDPOINT_FRIENDLY_NAME, appliance.getName());
                applianceDetail.put(REQUEST_PARAM_ENDPOINT_MANUFACTURER_NAME, appliance.getManufacturerName());
                applianceDetail.put(REQUEST_PARAM_ENDPOINT_FRIENDLY_DECRIPTION, appliance.getFriendlyDescription());
                applianceDetail.put(REQUEST_PARAM_ENDPOINT_DISPLAY_CATEGORIES, getDisplayCategoriesParams(appliance));
                applianceDetail.put(REQUEST_PARAM_CAPABILITIES, getCapabilitiesParams(appliance));

                logger.logd("getEndpointsParams", "Adding endpoint to payload " + appliance.getApplianceId());

                endpoints.put(applianceDetail);
            } catch (JSONException jsonError) {
                logger.logwtf("getEndpointsParams", "Failed to create endpoints JSON array : " + jsonError);
            }
        }

        logger.logd("getEndpointsParams", endpoints.toString());
        return endpoints;
    }

    /**
     * Fill out the display categories params based on the given appliance details. The display
     * categories are located within each endpoint.
     *
     * @param appliance  contains the details of the appliance for which the proactive update is being sent.
     * @return JSONArray containing the filled out display categories.
     */
    JSONArray getDisplayCategoriesParams(final SmartHomeDevice appliance) {
        logger.methodEntry("getDisplayCategoriesParams");

        final JSONArray displayCategories = new JSONArray();
        // Every endpoint gets exactly one display category: the appliance type.
        displayCategories.put(appliance.getApplianceType());

        return displayCategories;
    }

    /**
     * Fill out the capabilities params based on the given appliance details. The capabilities
     * are located within each endpoint.
     *
     * @param appliance  contains the details of the appliance for which the proactive update is being sent.
     * @return JSONArray containing the filled out capabilities details for the given appliance.
     */
    JSONArray getCapabilitiesParams(final SmartHomeDevice appliance) {
        logger.methodEntry("getCapabilitiesParams");
        final JSONArray capabilities = new JSONArray();

        // Only the map values are used; keys are ignored and array order follows the map's
        // iteration order. A failing capability is skipped and the others are kept.
        final Map<String, SmartHomeEntityCapability> capabilityMap = appliance.getDeviceCapabilitiesMap();
        for (final SmartHomeEntityCapability capability : capabilityMap.values()) {
            try {
                final JSONObject newCapability = new JSONObject();
                newCapability.put(REQUEST_PARAM_CAPABILITY_TYPE, capability.getType());
                newCapability.put(REQUEST_PARAM_CAPABILITY_INTERFACE, capability.getNameSpace());
                newCapability.put(REQUEST_PARAM_CAPABILITY_VERSION, capability.getVersion());
                capabilities.put(newCapability);
            } catch (JSONException jsonError) {
                logger.logwtf("getCapabilitiesParams", "Failed to create capabilities JSON array : " + jsonError);
            }

        }

        logger.logd("getCapabilitiesParams", "Adding capabilities: " + capabilities.toString() + "to endpoint : " +
                appliance.getApplianceId());
        return capabilities;
    }

    /**
     * Get the implementation of the simclient event status callback which is passed into the sendEvent call.
     *
     * @param clientWrapper the implementation of the simclient to be used to call the send event call.
     * @return EventStatusCallback implementation that will be passed into the simclient send event call.
     */
    EventStatusCallback getEventStatusCallback(final SimClientWrapper clientWrapper) {

        // Each call creates a new anonymous callback that reads and writes the instance fields
        // mTimerMetric, mStartTime and retry.
        return new EventStatusCallback() {
            @Override
            public void onResult(final EventResult result) {
                logger.logd("EventStatusCallback", "onResult called for simevent, result : " + result.toString());

                // Firing SonarCloud ProactiveDiscovery metric
                MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);

                final long endTime = getUpTime();
                logger.logd("EventStatusCallback", "Proactive Discovery time: " + (endTime - mStartTime));

                // Disconnects only a non-null wrapper that still reports being connected.
                if (clientWrapper != null && clientWrapper.isConnected()) {
                    clientWrapper.disconnect();
                }

                // Only EventResult.SUCCESS counts as success; every other value is a failure.
                final boolean isSuccess = result == EventResult.SUCCESS;

                // Resends only when the result failed, is marked retryable and retry is below
                // MAX_SIM_RETRY. A resend goes through registerEndpoint, which opens a new
                // wrapper, rebuilds the payload and records metrics again. Only the final result
                // reaches invokeCallback.
                if (!isSuccess && result.isRetryable() && retry < MAX_SIM_RETRY) {
                    registerEndpoint();
                    retry++;
                } else {
                    invokeCallback(isSuccess);
                    logger.logi("EventStatusCallback", "isSuccess: " + isSuccess);
                }
            }
        };
    }

    /**
     * Invokes the callback based on the result if callback is not null.
     *
     * @param isSuccess true if the update of endpoint succeeded, false otherwise.
     */
    void invokeCallback(final boolean isSuccess) {
        // With no callback nothing happens at all, including the success and failure metrics.
        if (mCallback != null) {
            // The flag is set before either callback fires, so the receiver reads the outcome from
            // the shared response.
            mResponse.setIsSuccess(isSuccess);
            if (isSuccess) {
                // Increment SonarCloudProactiveDiscovery_Success
                mMetricsHelper.publishSuccessMetrics(mAppContext, MetricsConstant.METRIC_SONARCLOUD_PROACTIVE_DISCOVERY);
                mCallback.onSuccess(mResponse);
            } else {
                // Increment SonarCloudProactiveDiscovery_Failed
                mMetricsHelper.publishFailureMetrics(mAppContext, MetricsConstant.METRIC_SONARCLOUD_PROACTIVE_DISCOVERY);
                mCallback.onFailure(mResponse);
            }
        }
    }

    /**
     * @return a sim client wrapper to allow for sim client calls to be made.
     */
    SimClientWrapper getSimClientWrapper() {
        // Returns a new wrapper on every call, so each attempt, retries included, uses its own
        // connection. Being package-private and non-final, it can be overridden in a subclass.
        return new SimClientWrapper();
    }

    /**
     * @return Object mapper to parse object to string.
     */
    ObjectMapper getObjectMapper() {
        // A new mapper for each payload build.
        return new ObjectMapper();
    }

    /**
     * @return time from boot in milliseconds
     */
    long getUpTime() {
        // Android uptime in milliseconds, which pauses in deep sleep; only its difference from
        // mStartTime is used, in a log line.
        return SystemClock.uptimeMillis();
    }
}
