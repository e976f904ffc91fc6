/*
 * Starts device discovery under the fixed operation name "discovery", with no extra data.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

public class DiscoverySmartHomeRequest extends BaseSmartHomeRequest {

    /**
     * @param context of the package
     * @param callback for the request
     */
    public DiscoverySmartHomeRequest(Context context,
                                     SmartHomeOperationCallback callback) {
        // Only the context and callback come from the caller.
        super("discovery", context, callback);
    }
}
