/*
 * Result of a list-devices request, holding separate lists of device entities and group entities
 * and a flag marking whether the data came from the server. The constructor gives both lists empty
 * defaults. The setters replace the lists by reference and do not copy them.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

import java.util.ArrayList;
import java.util.List;

public class ListDevicesSmartHomeResponse extends BaseSmartHomeResponse {

    private List<BaseSmartHomeEntity> mSmartHomeDevices;
    private List<BaseSmartHomeEntity> mSmartHomeGroups;

    private boolean mIsServerResponse;

    /**
     * Both lists start empty, so the getters return empty lists rather than null until a setter
     * runs, and the server flag defaults to true.
     */
    public ListDevicesSmartHomeResponse() {
        mSmartHomeDevices = new ArrayList<>();
        mSmartHomeGroups = new ArrayList<>();
        mIsServerResponse = true;
    }

    /**
     * Keeps the caller's list object, so edits to it show through the getter, and passing null
     * makes getSmartHomeDevices return null.
     */
    public void setSmartHomeDevices(List<BaseSmartHomeEntity> smartHomeDevices) {
        mSmartHomeDevices = smartHomeDevices;
    }

    public List<BaseSmartHomeEntity> getSmartHomeDevices() {
        return mSmartHomeDevices;
    }

    /**
     * Shares the caller's list just as setSmartHomeDevices does, and null replaces the empty
     * default.
     */
    public void setSmartHomeGroups(List<BaseSmartHomeEntity> smartHomeGroups) {
        mSmartHomeGroups = smartHomeGroups;
    }

    public List<BaseSmartHomeEntity> getSmartHomeGroups() {
        return mSmartHomeGroups;
    }

    public boolean isServerResponse() {
        return mIsServerResponse;
    }

    /**
     * Set this to false to mark the data as not coming from the server, since the constructor
     * starts it at true.
     */
    public void setIsServerResponse(boolean isServerResponse) {
        mIsServerResponse = isServerResponse;
    }
}
