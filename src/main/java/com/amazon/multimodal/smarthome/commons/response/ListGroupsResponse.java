/*
 * Result of a list-groups request, holding group entities in a list that starts empty.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

import java.util.ArrayList;
import java.util.List;

public class ListGroupsResponse extends BaseSmartHomeResponse{
    List<BaseSmartHomeEntity> mGroups=new ArrayList<>();

    public ListGroupsResponse(){

    }

    /**
     * Replaces the list reference without copying, so the caller's list is shared and null is
     * stored as given.
     */
    public void setGroups(List<BaseSmartHomeEntity> groups){
        mGroups=groups;
    }

    public List<BaseSmartHomeEntity> getGroups(){
        return mGroups;
    }
}
