/*
 * Builds a failed BaseSmartHomeResponse tagged with the JSONEXCEPTION error code, for shared use
 * inside the endpointmanager package.
 */
package com.amazon.multimodal.smarthome.capabilities.endpointmanager;

import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

/**
 * Class to have all the utility functions of end point manager
 * This class is only for common utility to the package.
 */
public class EndpointManagerUtil {

    /**
     * Get the response object with the JSONException error code
     * @return
     */
    protected BaseSmartHomeResponse getResponseForJSONException() {
        // A fresh object on every call, so a caller can change it without affecting other
        // responses.
        BaseSmartHomeResponse responseObject = new BaseSmartHomeResponse();
        responseObject.setIsSuccess(false);

        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);

        responseObject.setErrorInfo(errorInfo);
        return responseObject;
    }
}
