/*
 * Result of a cook-food request; it adds to the base success flag and error a map of per-entity
 * errors keyed by string.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;

import java.util.HashMap;
import java.util.Map;

public class CookFoodItemSmartHomeResponse extends BaseSmartHomeResponse {

    Map<String,EntityErrorInfo> mErrorInfoMap=new HashMap<>();

    public CookFoodItemSmartHomeResponse(){

    }
    /**
     * Clears the owned map and then copies the entries in, so earlier entries are dropped and
     * later edits to the caller's map do not show here; a null argument makes putAll throw
     * NullPointerException.
     */
    public void setErrorInfoMap(Map<String,EntityErrorInfo> errorMap){
        mErrorInfoMap.clear();
        mErrorInfoMap.putAll(errorMap);
    }

    public Map<String,EntityErrorInfo> getErrorInfoMap(){
        return mErrorInfoMap;
    }


}
