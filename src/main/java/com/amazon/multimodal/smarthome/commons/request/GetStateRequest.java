/*
 * Asks for the state of a list of appliances, each named by an id and type pair. The constructors
 * copy the given list, one of them also taking a cache policy.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

import java.util.ArrayList;
import java.util.List;

public class GetStateRequest extends BaseSmartHomeRequest {

    /**
     * Created at declaration, so the constructors can copy into it; a null argument list makes
     * addAll throw a NullPointerException.
     */
    private List<ApplianceTuple> mApplianceList = new ArrayList<>();

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     */
    public GetStateRequest(String operation, Context context,
                           SmartHomeOperationCallback callback,
                           List<ApplianceTuple> appliances) {
        super(operation, context, callback);
        // Copies the elements, so later changes to the caller's list do not reach the request.
        mApplianceList.addAll(appliances);
    }

    /**
     * @param operation is the operation
     * @param context is the context
     * @param callback is the smart callback
     */
    public GetStateRequest(String operation, Context context,
                           SmartHomeOperationCallback callback, List<ApplianceTuple> applianceList, RequestCachePolicy requestCachePolicy) {
        super(operation, context, callback, requestCachePolicy);
        // Same copy as the other constructor, plus an explicit cache policy instead of DEFAULT.
        mApplianceList.addAll(applianceList);
    }

    public List<ApplianceTuple> getApplianceList() {
        // Returns the internal list, so adding to it changes the request.
        return mApplianceList;
    }

    public void setApplianceList(List<ApplianceTuple> applianceList) {
        // Unlike the constructors, this keeps the caller's list itself rather than copying it, and
        // null is accepted.
        this.mApplianceList = applianceList;
    }

    /**
     * Class to represent the tuple of entity id and device type
     */
    public static class ApplianceTuple {
        /**
         * The empty-string defaults are always overwritten by the only constructor, so the getters
         * return whatever was passed, null included.
         */
        private String mApplianceId = "";
        private String mApplianceType = "";

        public ApplianceTuple(String applianceID, String applianceType) {
            this.mApplianceId = applianceID;
            this.mApplianceType = applianceType;
        }

        public String getApplianceId() {
            return mApplianceId;
        }

        public String getApplianceType() {
            return mApplianceType;
        }
    }
}
