/*
 * Lists feature routines. It adds no fields and only picks between the default and an explicit
 * cache policy.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

/**
 * All of its state is inherited.
 */
public class ListFeatureRoutineRequest extends BaseSmartHomeRequest {

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     */
    public ListFeatureRoutineRequest(String operation,
                                     Context context,
                                     SmartHomeOperationCallback callback) {
        // Gets RequestCachePolicy.DEFAULT from the base constructor.
        super(operation, context, callback);
    }

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     */
    public ListFeatureRoutineRequest(String operation,
                                     Context context,
                                     SmartHomeOperationCallback callback,
                                     RequestCachePolicy requestCachePolicy) {
        // Keeps the given policy as-is.
        super(operation, context, callback, requestCachePolicy);
    }

}
