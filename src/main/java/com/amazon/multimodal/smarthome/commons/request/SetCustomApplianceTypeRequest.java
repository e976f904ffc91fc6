package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

/**
 * Set custom appliance display category request
 */
@SuppressWarnings({"unused"})
public class SetCustomApplianceTypeRequest extends BaseSmartHomeRequest {
    // Package-private fields, so other classes in this package can read or change them directly.
    String mEntityId;
    String mApplianceType;

    /**
     * Set programmatic custom appliance display category for a device
     */
    public SetCustomApplianceTypeRequest(final Context context,
                                         final SmartHomeOperationCallback smartHomeCallback,
                                         final String entityId,
                                         final String applianceType) {
        // The request name is fixed to "set_type", unlike requests whose callers pass the name in.
        super("set_type", context, smartHomeCallback);
        mEntityId = entityId;
        mApplianceType = applianceType;
    }

    /**
     * Get the appliance type in String need to be set
     */
    public String getApplianceType() {
        return mApplianceType;
    }

    /**
     * Get entity id
     */
    public String getEntityId() {
        return mEntityId;
    }
}
