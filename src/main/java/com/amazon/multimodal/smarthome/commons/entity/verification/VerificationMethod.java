/*
 * Base type for the ways an entity can be verified, with Jackson set up to serialize subclasses
 * under an "@type" name and rebuild the right subclass from it. Each subclass reports its kind
 * through getMethodType, which is kept out of JSON. MethodType.getEnum maps free-form strings to
 * that kind without throwing.
 */
package com.amazon.multimodal.smarthome.commons.entity.verification;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.apache.commons.lang3.StringUtils;

@JsonSubTypes({
        @JsonSubTypes.Type(name = "Confirmation", value = ConfirmationVerificationMethod.class) })
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public abstract class VerificationMethod {

    private static final SHLogger logger =
            new SHLogger(CommonsConstants.LOG_PREFIX, VerificationMethod.class.getSimpleName());

    @JsonIgnore
    public abstract MethodType getMethodType();

    public enum MethodType {
        CONFIRMATION,
        UNKNOWN;

        /**
         * Matching ignores case: "Confirmation" is upper-cased to CONFIRMATION. Null or empty
         * input skips the lookup, and a name like "pin" makes valueOf throw, which is logged; both
         * return UNKNOWN.
         */
        public static MethodType getEnum(String val) {
            MethodType methodType = UNKNOWN;
            try {
                if (StringUtils.isNotEmpty(val)) {
                    methodType = MethodType.valueOf(StringUtils.upperCase(val));
                }
            } catch (IllegalArgumentException e) {
                logger.logwtf("getEnum", "Unknown method type provided: " + val);
            }
            return methodType;
        }
    }
}
