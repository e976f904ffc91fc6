/*
 * Lists smart home groups using only the inherited request fields.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

/**
 * Request for listing the group details.
 */
public class ListGroupsRequest extends BaseSmartHomeRequest {

    /**
     * Default constructor to create a {@link ListGroupsRequest}
     *
     * @param operation operation
     * @param context context
     * @param callback callback
     */
    public ListGroupsRequest(String operation, Context context, SmartHomeOperationCallback callback) {
        // The cache policy is DEFAULT, and there is no constructor that takes another one.
        super(operation, context, callback);
    }

}
