/*
 * A Jackson-bound SmartCloud directive payload: the directive (its header, endpoint and payload)
 * and the request context that the answer carries back. Fields the JSON leaves out stay null, and
 * keys this class does not name are ignored. Header and Endpoint are also written back out as the
 * header and endpoint of the response event, leaving out the fields that are null.
 */
package com.amazon.multimodal.smarthome.events.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SonarCloudDirectivePayload {
    @JsonProperty("directive")
    private Directive directive;

    @JsonProperty("requestContext")
    private String requestContext;

    public Directive getDirective() {
        return directive;
    }

    public String getRequestContext() {
        return requestContext;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Directive {
        @JsonProperty("header")
        private Header header;

        @JsonProperty("endpoint")
        private Endpoint endpoint;

        @JsonProperty("payload")
        private Map<String, Object> payload;

        public Header getHeader() {
            return header;
        }

        public Endpoint getEndpoint() {
            return endpoint;
        }

        public Map<String, Object> getPayload() {
            return payload;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Header {
        @JsonProperty("namespace")
        private String namespace;

        @JsonProperty("name")
        private String name;

        @JsonProperty("messageId")
        private String messageId;

        @JsonProperty("correlationToken")
        private String correlationToken;

        @JsonProperty("payloadVersion")
        private String payloadVersion;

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

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getCorrelationToken() {
            return correlationToken;
        }

        public void setCorrelationToken(String correlationToken) {
            this.correlationToken = correlationToken;
        }

        public void setPayloadVersion(String payloadVersion) {
            this.payloadVersion = payloadVersion;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Endpoint {
        @JsonProperty("endpointId")
        private String endpointId;

        @JsonProperty("scope")
        private Map<String, Object> scope;

        @JsonProperty("cookie")
        private Map<String, Object> cookie;

        public String getEndpointId() {
            return endpointId;
        }
    }
}
