/*
 * Creates a VerificationMethod instance for a MethodType, returning null when no subclass exists
 * for it. Together with MethodType.getEnum it turns a type string into an object that
 * Verification.addVerificationMethod will accept.
 */
package com.amazon.multimodal.smarthome.commons.entity.verification;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

public class VerificationMethodFactory {

    private static final SHLogger logger =
            new SHLogger(CommonsConstants.LOG_PREFIX, VerificationMethodFactory.class.getSimpleName());

    public static VerificationMethod getVerificationMethod(VerificationMethod.MethodType methodType) {
        VerificationMethod verificationMethod = null;
        if (methodType == null) {
            // Null input gives a null result after logging, the same result as an unsupported
            // type.
            logger.loge("getVerificationMethod", "Null method type");
        } else {
            logger.logi("getVerificationMethod", "Method Type: " + methodType );
            // Only CONFIRMATION has a case; UNKNOWN falls through the switch, leaving the null set
            // above.
            switch (methodType) {
                case CONFIRMATION: verificationMethod = new ConfirmationVerificationMethod();
                    break;
            }
        }
        return verificationMethod;
    }
}
