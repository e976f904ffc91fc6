/*
 * Result of a power-state change on a group, adding to the base outcome a map of per-entity errors
 * keyed by string.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;

import java.util.HashMap;
import java.util.Map;

public class PowerStateChangeGroupResponse extends BaseSmartHomeResponse {

    Map<String,EntityErrorInfo> mErrorInfoMap=new HashMap<>();

    public PowerStateChangeGroupResponse(){

    }
    /**
     * Replaces the previous contents by clearing and copying, so the caller's map stays separate;
     * a null argument makes putAll throw NullPointerException.
     */
    public void setErrorInfoMap(Map<String,EntityErrorInfo> errorMap){
        mErrorInfoMap.clear();
        mErrorInfoMap.putAll(errorMap);
    }

    public Map<String,EntityErrorInfo> getErrorInfoMap(){
        return mErrorInfoMap;
    }


}
