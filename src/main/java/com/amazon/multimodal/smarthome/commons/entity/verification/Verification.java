/*
 * Carries, for one directive name, the list of verification methods that apply to it, read and
 * written by Jackson under the JSON keys "directive" and "methods". Code can add entries through
 * addVerificationMethod, which only accepts non-null methods whose type is not UNKNOWN. The
 * factory produces null for unsupported types, and that null is rejected here. Entries are kept in
 * insertion order and duplicates are allowed.
 */
package com.amazon.multimodal.smarthome.commons.entity.verification;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing entity verification information for a given
 * directive type.
 */
public class Verification {

    private static final SHLogger logger =
            new SHLogger(CommonsConstants.LOG_PREFIX, Verification.class.getSimpleName());

    // For Json Serialization & De-serialization
    private String directive = "";

    @JsonProperty("methods")
    private List<VerificationMethod> verificationMethods = new ArrayList<>();

    @JsonGetter("directive")
    public String getDirective() {
        return directive;
    }

    /**
     * Any string is stored as given, including null, which then replaces the default empty string.
     */
    @JsonSetter("directive")
    public void setDirective(final String directive) {
        this.directive = directive;
    }

    /**
     * Add verification method to Verification object.
     *
     * @param verificationMethod A verification method for an Entity.
     */
    public void addVerificationMethod(VerificationMethod verificationMethod) {
        // Both guards are needed: the null check must come first so that getMethodType is never
        // called on null.
        if (verificationMethod != null && verificationMethod.getMethodType() != VerificationMethod.MethodType.UNKNOWN) {
            verificationMethods.add(verificationMethod);
        } else {
            if (verificationMethod == null) {
                logger.loge("addVerificationMethod", "Cannot add null verification method");
            } else {
                logger.loge("addVerificationMethod",
                        "Unsupported verification method type: " + verificationMethod.getMethodType());
            }
        }
    }

    /**
     * Returns the backing list itself, so additions made through it skip the null and UNKNOWN
     * checks above.
     */
    public List<VerificationMethod> getVerificationMethods() {
        return verificationMethods;
    }
}
