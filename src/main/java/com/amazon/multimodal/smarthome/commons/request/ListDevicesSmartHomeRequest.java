/*
 * Lists smart home devices. It adds no fields and only picks between the default and an explicit
 * cache policy.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

/**
 * Everything it holds comes from BaseSmartHomeRequest.
 */
public class ListDevicesSmartHomeRequest extends BaseSmartHomeRequest {

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     */
    public ListDevicesSmartHomeRequest(String operation,
                                       Context context,
                                       SmartHomeOperationCallback callback) {
        // Without a policy argument the request uses RequestCachePolicy.DEFAULT.
        super(operation, context, callback);
    }

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     */
    public ListDevicesSmartHomeRequest(String operation,
                                       Context context,
                                       SmartHomeOperationCallback callback,
                                       RequestCachePolicy requestCachePolicy) {
        // Passes the caller's policy through, null included.
        super(operation, context, callback, requestCachePolicy);
    }

}
