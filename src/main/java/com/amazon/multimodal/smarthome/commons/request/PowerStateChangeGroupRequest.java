/*
 * Asks to change the power state of a whole smart home group. The group and the requested state
 * are set once in the constructor, and only getters are provided.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

/**
 * Class to represent the request for power state change of a {@link SmartHomeGroup}
 */
public class PowerStateChangeGroupRequest extends BaseSmartHomeRequest {

    /**
     * Not final, but no setter exists, so it keeps the constructor value.
     */
    private SmartHomeGroup mSmartHomeGroup;
    /**
     * The state is a free-form string and is not checked against any set of values.
     */
    private String mRequestedState;

    /**
     * @param operation operation
     * @param context context
     * @param callback callback to be called upon success or error
     * @param smartHomeGroup {@link SmartHomeGroup} for which the power state needs to be changed
     * @param requestedState requested power state
     */
    public PowerStateChangeGroupRequest(String operation, Context context, SmartHomeOperationCallback callback, SmartHomeGroup smartHomeGroup, String requestedState) {
        // Uses the base constructor without a policy, so the cache policy is DEFAULT.
        super(operation, context, callback);
        this.mSmartHomeGroup = smartHomeGroup;
        this.mRequestedState = requestedState;
    }

    /**
     * @return the associated smart home group
     */
    public SmartHomeGroup getSmartHomeGroup() {
        // Returns the group reference as given, possibly null.
        return mSmartHomeGroup;
    }

    /**
     * @return requested PowerState for the group
     */
    public String getRequestedState() {
        // Returns the string exactly as passed.
        return mRequestedState;
    }
}
