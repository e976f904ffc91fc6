/*
 * Result of a list-routines request, holding routine entities beside the base outcome.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

import java.util.List;

public class ListRoutinesResponse extends BaseSmartHomeResponse {
    List<BaseSmartHomeEntity> mRoutines;

    public ListRoutinesResponse(){

    }

    public void setRoutines(List<BaseSmartHomeEntity> routines){
        mRoutines=routines;
    }

    /**
     * Returns null until setRoutines has been called, since the field has no initial list.
     */
    public List<BaseSmartHomeEntity> getRoutines(){
        return mRoutines;
    }
}
