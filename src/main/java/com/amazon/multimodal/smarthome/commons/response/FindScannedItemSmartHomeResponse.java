/*
 * Result of a find-scanned-item request. Beside the base outcome it holds a map of per-entity
 * errors keyed by string and a JSON array of food results. The map is owned and filled by copying,
 * while the array is kept by reference.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FindScannedItemSmartHomeResponse extends BaseSmartHomeResponse {

    Map<String,EntityErrorInfo> mErrorInfoMap=new HashMap<>();
    JSONArray mResults;

    public FindScannedItemSmartHomeResponse(){

    }
    /**
     * Clears the owned map and then copies the entries in, so earlier entries are dropped and the
     * caller's map stays separate; a null argument makes putAll throw NullPointerException.
     */
    public void setErrorInfoMap(Map<String,EntityErrorInfo> errorMap){
        mErrorInfoMap.clear();
        mErrorInfoMap.putAll(errorMap);
    }

    public Map<String,EntityErrorInfo> getErrorInfoMap(){
        return mErrorInfoMap;
    }

    /**
     * Stores the array reference itself, so later changes to the array by the caller show through
     * getFoodResults, which returns null until this is called.
     */
    public void setFoodResults(JSONArray results){
        mResults=results;
    }

    public JSONArray getFoodResults(){
        return mResults;
    }

}
