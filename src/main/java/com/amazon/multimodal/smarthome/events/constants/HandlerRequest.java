/*
 * A Jackson-bound request holding a list of RequestFilter entries, an operation type and a target
 * header. If the JSON leaves out a field, the default stays in place: filters is an empty list,
 * targetHeader is an empty string, and type is null. Type.convertToEnum turns free-form strings
 * into the enum, mapping unknown names to UNKNOWN.
 */
package com.amazon.multimodal.smarthome.events.constants;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class HandlerRequest {
    private static final SHLogger logger = new SHLogger(HandlerConstants.PACKAGE_PREFIX,
            HandlerRequest.class.getSimpleName());
    @JsonProperty("filters")
    private List<RequestFilter> filters = new ArrayList<>();

    /**
     * The JSON key "operation" fills the field named type; renaming the field does not change the
     * key.
     */
    @JsonProperty("operation")
    private Type type;

    /**
     * header value provided by gloria.
     */
    @JsonProperty("targetHeader")
    private String targetHeader = "";

    /**
     * @return Filters of this request.
     */
    public List<RequestFilter> getFilters() {
        // Returns the live list, so changes made by a caller are seen by this request.
        return filters;
    }

    /**
     * @return Type of this request.
     */
    public Type getType() {
        return type;
    }

    /**
     * @return targetHeader string
     */
    public String getTargetHeader() {
        return targetHeader;
    }

    public enum Type {
        GET_DEVICE_TYPES,
        GET_ENTITIES,
        UNKNOWN;

        /**
         * Convert string value to Enum.
         *
         * @param type value of request Type.
         * @return Type enum value.
         */
        public static Type convertToEnum(String type) {
            // The input is upper-cased before valueOf, so "get_entities" becomes GET_ENTITIES,
            // while "delete" is logged and becomes UNKNOWN. A null input throws
            // NullPointerException from toUpperCase, which this catch does not handle.
            Type handlerType;
            try {
                handlerType = Type.valueOf(type.toUpperCase());
            } catch (IllegalArgumentException e) {
                logger.loge("Type", "Unknown request type: " + type);
                handlerType = Type.UNKNOWN;
            }
            return handlerType;
        }
    }
}
