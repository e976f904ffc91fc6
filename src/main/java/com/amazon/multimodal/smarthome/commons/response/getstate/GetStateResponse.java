/*
 * Collects the result of a get-state request per appliance. Capability lists and errors go into
 * two separate maps keyed by appliance id, and a list records the ids that were asked for. The
 * collections are created empty in the constructor and filled through the add methods. The getters
 * hand out the live collections, so callers see and can change the response's own data.
 */
package com.amazon.multimodal.smarthome.commons.response.getstate;

import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetStateResponse extends BaseSmartHomeResponse {
    /**
     * Capability lists keyed by appliance id, with one entry per id.
     */
    private Map<String, List<SmartHomeEntityCapability>> mDeviceStates;
    /**
     * Errors keyed by appliance id; nothing stops an id from appearing both here and among the
     * device states.
     */
    private Map<String, EntityErrorInfo> mDeviceStateErrors;
    /**
     * Keeps insertion order and accepts duplicate ids.
     */
    private List<String> mRequestedAppliances;

    public GetStateResponse(){
        mDeviceStates = new HashMap<>();
        mDeviceStateErrors = new HashMap<>();
        mRequestedAppliances = new ArrayList<>();

    }

    /**
     * Replaces any earlier capability list stored for the same appliance id, and stores the given
     * list by reference.
     */
    public void addDeviceState(String applianceId, List<SmartHomeEntityCapability> capabilityStateList){
        mDeviceStates.put(applianceId, capabilityStateList);
    }

    /**
     * Replaces any earlier error stored for the same appliance id, so only the last error per
     * appliance is kept.
     */
    public void addDeviecStateError(String applianceId, EntityErrorInfo entityErrorInfo){
        mDeviceStateErrors.put(applianceId, entityErrorInfo);
    }

    public Map<String, List<SmartHomeEntityCapability>> getDeviceStates(){
        return mDeviceStates;
    }

    public Map<String, EntityErrorInfo> getDeviceStateErrors(){
        return mDeviceStateErrors;
    }

    public List<String> getRequestedAppliances(){return mRequestedAppliances; }

    /**
     * Appends without checking, so adding the same id twice lists it twice.
     */
    public void addRequestedAppliance(String applianceId){mRequestedAppliances.add(applianceId); }

}
