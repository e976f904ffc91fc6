/*
 * A single Jackson-bound filter: an Attribute enum read from the JSON key "attribute", and a
 * string read from the key "value". Attribute.convertToEnum maps any string to a constant and
 * falls back to UNKNOWN.
 */
package com.amazon.multimodal.smarthome.events.constants;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestFilter {
    private static final SHLogger logger = new SHLogger(HandlerConstants.PACKAGE_PREFIX,
            RequestFilter.class.getSimpleName());
    @JsonProperty("attribute")
    private Attribute attribute;

    /**
     * The key "value" fills filterValue; the value is kept as a raw string and never parsed or
     * checked here.
     */
    @JsonProperty("value")
    private String filterValue;

    /**
     * @return Attribute of smart home entity that this filter will use.
     */
    public Attribute getAttribute() {
        return attribute;
    }

    /**
     * @return Filter Value for the filter attribute.
     */
    public String getFilterValue() {
        return filterValue;
    }

    public enum Attribute {
        ENTITY_TYPE,
        TARGET_TYPE,
        GROUP,
        UNKNOWN;

        /**
         * Convert string value to Enum.
         *
         * @param value value of filter attribute.
         * @return Attribute enum value.
         */
        public static Attribute convertToEnum(String value) {
            // The input is upper-cased before valueOf, so "group" becomes GROUP and "target_type"
            // becomes TARGET_TYPE, while an unrecognized name is logged with its exception and
            // becomes UNKNOWN. A null value throws NullPointerException before the try can catch
            // anything.
            Attribute filterAttribute;
            try {
                filterAttribute = Attribute.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException e) {
                logger.loge("convertToEnum", "Unknown filter attribute: [" + value + "]", e);
                filterAttribute = Attribute.UNKNOWN;
            }
            return filterAttribute;
        }
    }
}
