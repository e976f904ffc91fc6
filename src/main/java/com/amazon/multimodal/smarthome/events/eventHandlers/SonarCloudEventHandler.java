/*
 * Forwards a SonarCloud directive to the cloud as an Alexa Response event over a SIM client, and
 * records the outcome as metrics. canHandle accepts only payloads that EventHandlerUtils considers
 * valid SonarCloud directives. handle then connects a fresh SimClientWrapper with the event
 * context, builds the request JSON from the parsed directive and sends it with a status callback.
 * The callback disconnects, resends retryable failures while the retry count is below
 * MAX_SIM_RETRY, and otherwise publishes a success or failure metric through a lazily created
 * MetricsHelper. Each event carries its own retry count through its resends, so events handled
 * by one handler do not share it.
 */
package com.amazon.multimodal.smarthome.events.eventHandlers;

import amazon.speech.simclient.event.EventResult;
import amazon.speech.simclient.event.EventStatusCallback;

import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.events.utils.SonarCloudDirectivePayload;
import com.amazon.multimodal.smarthome.sim.Header;
import com.amazon.multimodal.smarthome.sim.SimClientWrapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract, so it is used through subclasses, which inherit the whole canHandle and
 * handle flow and can override the package-private factory methods at the bottom.
 */
public abstract class SonarCloudEventHandler implements EventHandler {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            SonarCloudEventHandler.class.getSimpleName());

    /**
     * Set in the constructor and checked again in invokeCallback, so it is non-null whenever a
     * metric is published.
     */
    private MetricsHelper mMetricsHelper;

    // Sim sdk constants

    private static final String SMART_HOME_SONAR_EVENTS_URI = "/v2/smarthome/events";

    /**
     * Keys of the request JSON assembled by createRequestPayload; the example inside that method
     * shows where each one sits.
     */
    private static final String REQUEST_PARAM_EVENT = "event";

    private static final String REQUEST_PARAM_EVENT_HEADER = "header";

    private static final String REQUEST_PARAM_EVENT_ENDPOINT = "endpoint";

    private static final String REQUEST_PARAM_EVENT_PAYLOAD = "payload";

    private static final String REQUEST_PARAM_RESPONSE = "response";

    private static final String REQUEST_PARAM_RESPONSE_PROPERTIES = "properties";

    private static final String REQUEST_PARAM_RESPONSE_CONTEXT = "context";

    private static final String REQUEST_PARAM_REQUESTCONTEXT = "requestContext";

    /**
     * Top-level payloadVersion of the request, separate from the "3" set inside the event header.
     */
    private static final String REQUEST_PARAM_PAYLOAD_VERSION = "payloadVersion";
    private static final String PAYLOAD_VERSION = "1";

    /**
     * Namespace and name of the SIM request header built by getRequestHeader. REQUEST_HEADER_NAME
     * is also reused as the name of the Alexa event header.
     */
    private static final String REQUEST_HEADER_NAMESPACE = "SmartCloud";

    private static final String REQUEST_HEADER_NAME = "Response";

    /**
     * Word put into the null-field log messages when the whole directive is missing, not just its
     * endpoint or header.
     */
    private static final String LOG_MESSAGE_SUFFIX_DIRECTIVE = "directive";

    /**
     * Limit for the per-event retry count checked in the status callback.
     */
    private static final int MAX_SIM_RETRY = 5;

    public SonarCloudEventHandler() {
        initMetricsHelper();
    }

    @Override
    public boolean canHandle(String eventPayload, SmartHomeEventContext eventContext) {
        String methodName = "canHandle";

        // An IOException during validation returns false without the drop log. A payload that
        // parses but is not a valid directive is logged as dropped. No context cleanup is done on
        // either path.
        try {
            if (isSmartCloudDirectiveValid(eventPayload)) {
                logger.logd(methodName, "Got valid SonarCloud Directive");
                return true;
            }
        } catch (IOException e) {
            logger.loge(methodName, "Error parsing payload " + e);
            return false;
        }

        logger.logwtf(methodName, "Dropping Event [Unsupported Event],  Event Namespace: ["
                + eventContext.getDirectiveNameSpace() + "], Event Name: [" + eventContext.getDirectiveName()
                + "], Event Payload: [" + eventContext.getEventPayload() + "]");
        return false;
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        final String methodName = "handle";
        logger.methodEntry(methodName);

        // The value returned is only whether the send was accepted; the final outcome is recorded
        // later as a metric by the status callback.
        return sendUpdateEventToSonarCloud(eventContext, eventPayload);
    }

    boolean sendUpdateEventToSonarCloud(SmartHomeEventContext eventContext, String eventPayload) {
        return sendUpdateEventToSonarCloud(eventContext, eventPayload, 0);
    }

    private boolean sendUpdateEventToSonarCloud(SmartHomeEventContext eventContext, String eventPayload,
            final int attempt) {
        final String methodName = "sendUpdateEventToSonarCloud";
        logger.methodEntry(methodName);

        // Each call, including each retry from the callback, gets a new wrapper and connects it
        // before the payload is built.
        final SimClientWrapper clientWrapper = getSimClientWrapper();
        clientWrapper.connect(eventContext.getContext());

        String requestPayload = createRequestPayload(eventContext, eventPayload);

        // A null payload or a parse failure yields an empty string. The connection is then closed
        // and a failure metric published without sending anything.
        if (StringUtils.isEmpty(requestPayload)) {
            logger.logwtf(methodName, "Got request payload as null or empty");
            clientWrapper.disconnect();
            invokeCallback(false, eventContext);
            return false;
        }

        // The callback captures this wrapper, the context and the raw payload, so a retry can
        // close this connection and rebuild the same request.
        boolean sendEvent = clientWrapper.sendEvent(getRequestHeader(), requestPayload,
                SMART_HOME_SONAR_EVENTS_URI, getEventStatusCallback(clientWrapper, eventContext, eventPayload, attempt));

        // When sendEvent returns false, the connection is closed and a failure metric is published
        // here; the method's return value is sendEvent itself.
        if (!sendEvent) {
            clientWrapper.disconnect();
            invokeCallback(false, eventContext);
        }

        return sendEvent;
    }

    String createRequestPayload(SmartHomeEventContext eventContext, String eventPayload) {
        final String methodName = "createRequestPayload";

        // A null payload returns an empty string, which sendUpdateEventToSonarCloud treats as a
        // failure.
        if (eventPayload == null) {
            logger.logd(methodName, "Got null eventPayload to create request payload");
            return StringUtils.EMPTY;
        }

        /**
         * <p>Example</p>
         * <p>{</p>
         * <p>    "event": {</p>
         * <p>        "header": {},</p>
         * <p>        "endpoint": {},</p>
         * <p>        "payload": {}</p>
         * <p>}, </p>
         * <p>"response": {</p>
         * <p>        "context": {</p>
         * <p>            "properties": []</p>
         * <p>        }</p>
         * <p>    },</p>
         * <p>"payloadVersion": "1",</p>
         * <p>"requestContext":null</p>
         * }</p>
         */
        SonarCloudDirectivePayload directivePayload;
        try {
            // Parsing the raw payload into SonarCloudDirectivePayload is the only step that aborts
            // the build; an IOException also returns an empty string.
            directivePayload = EventHandlerUtils.getSonarCloudDirectivePayloadFromEventPayload(eventPayload);
        } catch (IOException e) {
            logger.logd(methodName, "Error parsing payload " + e);
            return StringUtils.EMPTY;
        }

        JSONObject requestObj = new JSONObject();
        // A JSONException is only logged, so any keys put before it remain, and that partial
        // object is still serialized and sent.
        try {
            requestObj.put(REQUEST_PARAM_EVENT, getEventParams(directivePayload));
            requestObj.put(REQUEST_PARAM_RESPONSE, getResponseParams());
            requestObj.put(REQUEST_PARAM_PAYLOAD_VERSION, PAYLOAD_VERSION);
            requestObj.put(REQUEST_PARAM_REQUESTCONTEXT, directivePayload.getRequestContext());
        } catch (JSONException e) {
            logger.loge(methodName, "Failed to create request payload : " + e);
        }
        logger.logd(methodName, "request payload " + requestObj.toString());
        return requestObj.toString();
    }

    /**
     * Builds the event object from the directive's endpoint and a newly built response header,
     * with an always-empty payload object. A null directive payload yields an empty object.
     */
    JSONObject getEventParams(SonarCloudDirectivePayload directivePayload) {
        final String methodName = "getEventParams";

        JSONObject eventObj = new JSONObject();

        if (directivePayload == null) {
            logger.logwtf(methodName, "Got null directivePayload to create event JSON object");
            return eventObj;
        }

        try {
            eventObj.put(REQUEST_PARAM_EVENT_ENDPOINT, getEndpointParams(directivePayload));
            eventObj.put(REQUEST_PARAM_EVENT_HEADER, getEventHeaderParams(directivePayload));
            eventObj.put(REQUEST_PARAM_EVENT_PAYLOAD, new JSONObject());
        } catch (JSONException e) {
            logger.logwtf(methodName, "Failed to create event JSON object : " + e);
        }
        return eventObj;
    }

    JSONObject getEndpointParams(SonarCloudDirectivePayload directivePayload) {
        final String methodName = "getEndpointParams";

        JSONObject endpointObj = new JSONObject();

        if (directivePayload == null) {
            logger.logwtf(methodName, "Got null directivePayload to create endpoint JSON object");
            return endpointObj;
        }

        final SonarCloudDirectivePayload.Directive directive = directivePayload.getDirective();
        // A missing directive or endpoint also gives an empty object; the log names which of the
        // two was null.
        if (directive == null || directive.getEndpoint() == null) {
            final String reason = directive == null ? LOG_MESSAGE_SUFFIX_DIRECTIVE : "endpoint";
            logger.logwtf(methodName, String.format("Got null %s to create endpoint JSON object", reason));
            return endpointObj;
        }

        final SonarCloudDirectivePayload.Endpoint endpoint  = directive.getEndpoint();

        try {
            // The endpoint bean is serialized with a new Jackson ObjectMapper and parsed back into
            // an org.json object, so the fields emitted are whatever Jackson writes for Endpoint.
            // On any error the empty object from above is returned.
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonString = objectMapper.writeValueAsString(endpoint);
            endpointObj = new JSONObject(jsonString);
        } catch (JSONException | JsonProcessingException e) {
            logger.logwtf(methodName, "Failed to create endpoint JSON object : " + e);
        }
        return endpointObj;
    }

    JSONObject getEventHeaderParams(SonarCloudDirectivePayload directivePayload) {
        final String methodName = "getEventHeaderParams";

        JSONObject headerObj = new JSONObject();

        if (directivePayload == null) {
            logger.logwtf(methodName, "Got null directivePayload to create eventHeader JSON object");
            return headerObj;
        }

        final SonarCloudDirectivePayload.Directive directive = directivePayload.getDirective();
        if (directive == null || directive.getHeader() == null) {
            final String reason = directive == null ? LOG_MESSAGE_SUFFIX_DIRECTIVE : "header";
            logger.logwtf(methodName, String.format("Got null %s to create eventHeader JSON object", reason));
            return headerObj;
        }

        // The directive header is not copied. A new Response header is built, and only the
        // correlation token and message id are carried over.
        SonarCloudDirectivePayload.Header header = createEventHeaderFromDirectivePayload(directivePayload);

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Same Jackson round trip as the endpoint; a failure leaves the empty header object.
            String jsonString = objectMapper.writeValueAsString(header);
            headerObj = new JSONObject(jsonString);
        } catch (JSONException | JsonProcessingException e) {
            logger.logwtf(methodName, "Failed to create eventHeader JSON object : " + e);
        }
        return headerObj;
    }

    private SonarCloudDirectivePayload.Header createEventHeaderFromDirectivePayload(
            SonarCloudDirectivePayload directivePayload) {
        final String methodName = "createEventHeaderFromDirectivePayload";
        SonarCloudDirectivePayload.Header header = getSonarCloudDirectivePayloadHeader();

        // Fixed values: payloadVersion "3", name "Response" and namespace "Alexa", whatever the
        // incoming directive says.
        header.setPayloadVersion("3");
        header.setName(REQUEST_HEADER_NAME);
        header.setNamespace("Alexa");
        // With no directive or no directive header, the returned header carries only the three
        // fixed values.
        if (directivePayload.getDirective() == null || directivePayload.getDirective().getHeader() == null) {
            final String reason = directivePayload.getDirective() == null ? "directivePayload" : "header";
            logger.logi(methodName, String.format("Got null %s to create eventHeader JSON object", reason));
        } else {
            final String correlationToken = directivePayload.getDirective().getHeader().getCorrelationToken();
            // A null token or id leaves the field as the new Header left it rather than
            // overwriting it with null.
            if (correlationToken != null) {
                header.setCorrelationToken(correlationToken);
            }
            final String messageId = directivePayload.getDirective().getHeader().getMessageId();
            if (messageId != null) {
                header.setMessageId(messageId);
            }
            logger.logd(methodName, String.format("Got (%s) as correlation token and (%s) as messageId " +
                    "while creating eventHeader JSON object", correlationToken, messageId));
        }
        return header;
    }

    /**
     * Always yields {"context":{"properties":[]}}; the properties array is never filled.
     */
    JSONObject getResponseParams() {
        final String methodName = "getResponseParams";

        JSONObject responseObj = new JSONObject();
        try {
            responseObj.put(REQUEST_PARAM_RESPONSE_CONTEXT, getResponseContextParams());
        } catch (JSONException e) {
            logger.logwtf(methodName, "Failed to create response JSON object : " + e);
        }

        return responseObj;
    }

    JSONObject getResponseContextParams() {
        final String methodName = "getResponseContextParams";

        JSONObject responseContextObj = new JSONObject();

        JSONArray propertiesArray = new JSONArray();
        try {
            responseContextObj.put(REQUEST_PARAM_RESPONSE_PROPERTIES, propertiesArray);
        } catch (JSONException e) {
            logger.logwtf(methodName, "Failed to create responseContext JSON object : " + e);
        }

        return responseContextObj;
    }

    EventStatusCallback getEventStatusCallback(final SimClientWrapper clientWrapper,
            final SmartHomeEventContext eventContext, final String eventPayload, final int attempt) {
        return new EventStatusCallback() {

            @Override
            public void onResult(EventResult result) {
                logger.logd("EventStatusCallback", "onResult called for simevent, result : " + result.toString());
                // The connection is closed as soon as any result arrives, before deciding on a
                // retry; a retry connects a new wrapper of its own.
                if (clientWrapper != null && clientWrapper.isConnected()) {
                    clientWrapper.disconnect();
                }
                boolean isSuccess = false;
                // Only EventResult.SUCCESS counts as success. Every other result is a failure, and
                // it is retried only if isRetryable is true.
                if ((result == EventResult.SUCCESS)) {
                    isSuccess = true;
                }
                // Example: a retryable failure with attempt at 2 resends the event with attempt
                // 3, and no metric is published for the failed attempt. A non-retryable
                // failure, or any failure once attempt reaches 5, publishes the failure metric.
                if (!isSuccess && result.isRetryable() && attempt < MAX_SIM_RETRY) {
                    sendUpdateEventToSonarCloud(eventContext, eventPayload, attempt + 1);
                } else {
                    logger.logd("EventStatusCallback", "isSuccess: " + isSuccess);
                    invokeCallback(isSuccess, eventContext);
                }
            }
        };
    }

    /**
     * Publishes one metric named SonarCloudResponseEvent, either success or failure, against the
     * value of the context's getContext().
     */
    void invokeCallback(boolean isSuccess, SmartHomeEventContext eventContext) {
        // Makes sure the helper exists before it is used.
        initMetricsHelper();

        if (isSuccess == true) {
            mMetricsHelper.publishSuccessMetrics(eventContext.getContext(), "SonarCloudResponseEvent");
        } else {
            mMetricsHelper.publishFailureMetrics(eventContext.getContext(), "SonarCloudResponseEvent");
        }
    }

    void initMetricsHelper() {
        if (mMetricsHelper == null) {
            mMetricsHelper = new MetricsHelper();
        }
    }

    /**
     * Validation, client creation and header creation each go through a package-private method
     * that subclasses can override.
     */
    boolean isSmartCloudDirectiveValid(String eventPayload) throws IOException {
        return EventHandlerUtils.isValidSonarCloudDirective(eventPayload);
    }

    /**
     * Returns a new wrapper on every call; nothing is pooled or reused between sends or retries.
     */
    SimClientWrapper getSimClientWrapper() {
        return new SimClientWrapper();
    }

    /**
     * SIM header with namespace SmartCloud and name Response, created fresh for each send.
     */
    Header getRequestHeader() {
        return new Header(REQUEST_HEADER_NAMESPACE, REQUEST_HEADER_NAME);
    }

    /**
     * Returns a new empty header each time, which createEventHeaderFromDirectivePayload then
     * fills.
     */
    SonarCloudDirectivePayload.Header getSonarCloudDirectivePayloadHeader() {
        return new SonarCloudDirectivePayload.Header();
    }
}
