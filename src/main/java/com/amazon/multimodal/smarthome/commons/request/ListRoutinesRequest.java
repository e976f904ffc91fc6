/*
 * Lists routines using only the inherited fields, with an optional explicit cache policy.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

public class ListRoutinesRequest extends BaseSmartHomeRequest {
    /**
     * @param operation is the operation
     * @param context    is the context
     * @param callback   is the smart callback
     */
    public ListRoutinesRequest(String operation, Context context, SmartHomeOperationCallback callback) {
        // Falls back to RequestCachePolicy.DEFAULT.
        super(operation, context, callback);
    }

    /**
     * Stores the given policy unchanged.
     */
    public ListRoutinesRequest(String operation, Context context, SmartHomeOperationCallback callback, RequestCachePolicy requestCachePolicy) {
        super(operation, context, callback, requestCachePolicy);
    }
}
