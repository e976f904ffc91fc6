/*
 * Asks to set an entity to an integer intensity level. The entity and level are fixed at
 * construction but can be replaced with the setters.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

public class IntensityStateChangeSmartHomeRequest extends BaseSmartHomeRequest {

    private BaseSmartHomeEntity mBaseSmartHomeEntity;
    /**
     * A primitive int, so it defaults to 0 and cannot be null; no range is checked anywhere here.
     */
    private int mRequestedState;

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     * @param entity is the appliance
     * @param state    is the state intensity
     */
    public IntensityStateChangeSmartHomeRequest(String operation,
                                                Context context,
                                                SmartHomeOperationCallback callback,
                                                BaseSmartHomeEntity entity, int state) {
        // Uses the DEFAULT cache policy.
        super(operation, context, callback);
        this.mBaseSmartHomeEntity = entity;
        this.mRequestedState = state;
    }

    /**
     * @return the associated smart home appliance
     */
    public BaseSmartHomeEntity getSmartHomeEntity() {
        // Returns the stored entity reference, possibly null.
        return mBaseSmartHomeEntity;
    }

    /**
     * @param appliance the associated smart home appliance
     */
    public void setSmartHomeEntity(BaseSmartHomeEntity appliance) {
        // Replaces the target entity and leaves the requested level unchanged.
        this.mBaseSmartHomeEntity = appliance;
    }

    /**
     * @return requested intensity state for the entity
     */
    public int getRequestedState() {
        return mRequestedState;
    }

    /**
     * @param requestedState intensity state for the entity
     */
    public void setRequestedState(int requestedState) {
        // Any int is accepted, negatives included.
        this.mRequestedState = requestedState;
    }

}
