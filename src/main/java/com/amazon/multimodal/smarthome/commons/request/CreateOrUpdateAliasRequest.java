/*
 * Asks to create or update a device alias, always under the fixed operation name "alias". The
 * request reads the entity id and current alias id from the device and pairs them with a new
 * friendly name.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;

/**
 * Class to request for creating or update the alias of a smart home device
 */
public class CreateOrUpdateAliasRequest extends BaseSmartHomeRequest {

    private final SmartHomeDevice mDevice;
    /**
     * Not final but has no setter, so it keeps the constructor value.
     */
    private String mFriendlyName;

    /**
     * @param context context
     * @param callback callback to be called upon success or error in processing request
     * @param device {@link SmartHomeDevice}
     * @param newName new friendly name for the given device
     */
    public CreateOrUpdateAliasRequest(Context context, SmartHomeOperationCallback callback, SmartHomeDevice device, String newName) {
        // The operation name is hard-coded, so callers cannot pass one.
        super("alias", context, callback);
        this.mDevice = device;
        this.mFriendlyName = newName;
    }

    /**
     * @return entity id of the smart home device
     */
    public String getEntityId() {
        // Read from the device on each call; a null device makes this throw.
        return mDevice.getEntityId();
    }

    /**
     * @return friendly name for the smart home device
     */
    public String getFriendlyName() {
        return mFriendlyName;
    }

    /**
     * @return alias id for the smart home device
     */
    public String getAliasId() {
        // Null when the device has no alias yet; otherwise the existing alias's id.
        return mDevice.getAlias() != null ? mDevice.getAlias().getId() : null;
    }
}
