/*
 * Carries an entity id and a barcode for finding a scanned food item. Both values can be replaced
 * after construction.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

public class FindScannedItemSmartHomeRequest extends BaseSmartHomeRequest {

    /**
     * Neither value is validated, so null or empty strings pass through to whatever handles the
     * request.
     */
    private String mEntityId;
    private String mBarcode;

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     * @param entityId is the entity id
     * @param barcode    is the barcode
     */
    public FindScannedItemSmartHomeRequest(String operation, Context context,
                                           SmartHomeOperationCallback callback,
                                           String entityId, String barcode) {
        // The cache policy is DEFAULT because the three-argument base constructor is used.
        super(operation, context, callback);
        this.mEntityId = entityId;
        this.mBarcode = barcode;
    }

    /**
     * @return the entity id
     */
    public String getRequestedEntityId() {
        // Getter and setter names carry the Requested prefix, which differs from the field names.
        return mEntityId;
    }

    /**
     * @return the requested food item barcode
     */
    public String getRequestedFoodBarcode() {
        return mBarcode;
    }

    /**
     * @param entityId the entityId
     */
    public void setRequestedEntityId(String entityId) {
        // Replaces the entity id; the barcode is left unchanged.
        this.mEntityId = entityId;
    }

    /**
     * @param barcode is the item barcode
     */
    public void setRequestedFoodBarcode(String barcode) {
        // Overwrites the barcode stored by the constructor.
        this.mBarcode = barcode;
    }

}
