/*
 * Builds a proactive discovery request that carries a list of smart home devices, wrapped in a
 * nested event structure for serialization. The public constructor derives a
 * ProactiveDiscoveryPayload and a ProactiveAlexaDiscoveryResponseEvent from the same device list,
 * then installs that event into the payload. As a result, the payload reports version "1" while
 * the event header inside it uses the "Alexa.Discovery" namespace, the "Discover.Response" name
 * and version "3". Each event header gets its own random message id. The session id and the
 * payload's request context start null and are filled only by their setters after construction.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.UUID;

/**
 * Proactive Alexa Discovery request event API
 */
@SuppressWarnings({"unused"})
public class ProactiveAlexaDiscoveryRequest extends BaseSmartHomeRequest {
    // When the public constructor is used, the event's endpoints hold this same list reference, so
    // changes made to the list after construction show through both.
    private List<SmartHomeDevice> mSmartHomeDevices;
    private ProactiveDiscoveryPayload mProactiveDiscoveryPayload;
    // No constructor sets this field, so it stays null until setSessionId is called.
    private String sessionId;

    // The context must be non-null because getApplicationContext is called on it. The payload and
    // the event are both built from the one device list and handed to the full constructor.
    public ProactiveAlexaDiscoveryRequest(
            final String name,
            final Context context,
            final SmartHomeOperationCallback smartHomeCallback,
            final List<SmartHomeDevice> smartHomeDevices) {
        this(name,
                context,
                smartHomeCallback,
                smartHomeDevices,
                new ProactiveDiscoveryPayload(context.getApplicationContext(), smartHomeDevices),
                new ProactiveAlexaDiscoveryResponseEvent(smartHomeDevices));
    }

    // Package-private, so code in this package can supply a prebuilt payload and event. The
    // payload must be non-null because setEvent is called on it.
    ProactiveAlexaDiscoveryRequest(
            final String name,
            final Context context,
            final SmartHomeOperationCallback smartHomeCallback,
            final List<SmartHomeDevice> smartHomeDevices,
            final ProactiveDiscoveryPayload proactiveDiscoveryPayload,
            final ProactiveAlexaDiscoveryResponseEvent proactiveAlexaDiscoveryResponseEvent) {
        super(name, context, smartHomeCallback);
        mSmartHomeDevices = smartHomeDevices;
        mProactiveDiscoveryPayload = proactiveDiscoveryPayload;
        mProactiveDiscoveryPayload = proactiveDiscoveryPayload;
        // Replaces the event the payload created in its own constructor, so
        // getProactiveDiscoveryPayload().getEvent() returns the event passed in here.
        mProactiveDiscoveryPayload.setEvent(proactiveAlexaDiscoveryResponseEvent);
    }

    public List<SmartHomeDevice> getSmartHomeDevices() {
        return mSmartHomeDevices;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public ProactiveDiscoveryPayload getProactiveDiscoveryPayload() {
        return mProactiveDiscoveryPayload;
    }

    // Header of the discovery response event; the no-argument constructor fills in the fixed
    // namespace, name and version.
    static class AlexaDiscoveryResponseHeader {
        private static final String ALEXA_DISCOVERY_HEADER_NAMESPACE = "Alexa.Discovery";
        private static final String ALEXA_DISCOVERY_HEADER_NAME = "Discover.Response";
        private static final String PAYLOAD_VERSION = "3";
        /**
         * A new random UUID is generated for each header instance, so two events built from the
         * same devices still get distinct message ids.
         */
        private String messageId = UUID.randomUUID().toString();
        private String namespace;
        private String name;
        private String payloadVersion;
        private String correlationToken = "";

        /**
         * Private, so it is reached only through the no-argument constructor, which passes the
         * three constants.
         */
        private AlexaDiscoveryResponseHeader(final String namespace, final String name, final String payloadVersion) {
            this.namespace = namespace;
            this.name = name;
            this.payloadVersion = payloadVersion;
        }

        AlexaDiscoveryResponseHeader() {
            this(ALEXA_DISCOVERY_HEADER_NAMESPACE, ALEXA_DISCOVERY_HEADER_NAME, PAYLOAD_VERSION);
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getNamespace() {
            return namespace;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPayloadVersion() {
            return payloadVersion;
        }

        public void setPayloadVersion(String payloadVersion) {
            this.payloadVersion = payloadVersion;
        }

        public String getCorrelationToken() {
            return correlationToken;
        }

        public void setCorrelationToken(String correlationToken) {
            this.correlationToken = correlationToken;
        }
    }

    // Holds the device list as endpoints, storing the reference as given without copying it.
    static class AlexaDiscoveryResponseEventPayload {
        private List<SmartHomeDevice> endpoints;

        AlexaDiscoveryResponseEventPayload(final List<SmartHomeDevice> smartHomeDevices) {
            endpoints = smartHomeDevices;
        }

        public List<SmartHomeDevice> getEndpoints() {
            return endpoints;
        }

        public void setEndpoints(List<SmartHomeDevice> endpoints) {
            this.endpoints = endpoints;
        }
    }

    // Jackson ignores the payload property for this class, so a serialized event contains only its
    // header even though the endpoints are held in payload.
    @JsonIgnoreProperties(value = {"payload"})
    static class ProactiveAlexaDiscoveryResponseEvent {
        private AlexaDiscoveryResponseHeader header;
        private AlexaDiscoveryResponseEventPayload payload;

        // Builds a fresh header, with a new message id, and wraps the device list as the payload.
        ProactiveAlexaDiscoveryResponseEvent(final List<SmartHomeDevice> smartHomeDevices) {
            this(new AlexaDiscoveryResponseHeader(), new AlexaDiscoveryResponseEventPayload(smartHomeDevices));
        }

        ProactiveAlexaDiscoveryResponseEvent(final AlexaDiscoveryResponseHeader alexaDiscoveryResponseHeader,
                                             final AlexaDiscoveryResponseEventPayload alexaDiscoveryResponseEventPayload) {
            header = alexaDiscoveryResponseHeader;
            payload = alexaDiscoveryResponseEventPayload;
        }

        public AlexaDiscoveryResponseHeader getHeader() {
            return header;
        }

        public void setHeader(AlexaDiscoveryResponseHeader header) {
            this.header = header;
        }

        public AlexaDiscoveryResponseEventPayload getPayload() {
            return payload;
        }

        public void setPayload(AlexaDiscoveryResponseEventPayload payload) {
            this.payload = payload;
        }

    }

    /**
     * Request payload object for proactive discovery
     */
    public static class ProactiveDiscoveryPayload {
        /**
         * Version of this outer payload, separate from the version "3" carried in the event
         * header.
         */
        private static final String PAYLOAD_VERSION = "1";
        private String payloadVersion;
        /**
         * No constructor sets this field, so it is null until setRequestContext is called.
         */
        private String requestContext;
        /**
         * Set by the constructor, then overwritten through setEvent when the payload is passed to
         * ProactiveAlexaDiscoveryRequest.
         */
        private ProactiveAlexaDiscoveryResponseEvent event;

        /**
         * Creates its own event from the list. When this payload comes from the request's public
         * constructor, that event is later replaced.
         */
        public ProactiveDiscoveryPayload(final Context context, final List<SmartHomeDevice> smartHomeDevices) {
            this(context, PAYLOAD_VERSION, new ProactiveAlexaDiscoveryResponseEvent(smartHomeDevices));
        }

        ProactiveDiscoveryPayload(final Context context,
                                  final String payloadVersion,
                                  final ProactiveAlexaDiscoveryResponseEvent event) {
            this.payloadVersion = payloadVersion;
            this.event = event;
        }

        public String getPayloadVersion() {
            return payloadVersion;
        }

        public void setPayloadVersion(String payloadVersion) {
            this.payloadVersion = payloadVersion;
        }

        public String getRequestContext() {
            return requestContext;
        }

        public void setRequestContext(String requestContext) {
            this.requestContext = requestContext;
        }

        public ProactiveAlexaDiscoveryResponseEvent getEvent() {
            return event;
        }

        public void setEvent(ProactiveAlexaDiscoveryResponseEvent event) {
            this.event = event;
        }
    }
}
