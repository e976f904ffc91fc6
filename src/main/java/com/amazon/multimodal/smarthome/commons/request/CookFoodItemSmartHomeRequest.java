/*
 * Carries a cooking directive as a JSON object next to the common request fields, for operations
 * that cook a food item.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

import org.json.JSONObject;

public class CookFoodItemSmartHomeRequest extends BaseSmartHomeRequest {

    /**
     * Held by reference; edits made to the JSON object after construction also appear in the
     * request.
     */
    private JSONObject mDirective;

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     * @param cookingDirective is the cooking directive
     */
    public CookFoodItemSmartHomeRequest(String operation, Context context,
                                        SmartHomeOperationCallback callback,
                                        JSONObject cookingDirective) {
        super(operation, context, callback);
        this.mDirective = cookingDirective;
    }

    /**
     * @return the requested cooking directive
     */
    public JSONObject getRequestedCookingDirective() {
        // Returns the same JSONObject that was passed in or set.
        return mDirective;
    }

    /**
     * @param cookingDirective is the cooking directive
     */
    public void setRequestedCookingDirective(JSONObject cookingDirective) {
        // Replaces the directive; null is accepted.
        this.mDirective = cookingDirective;
    }
}
