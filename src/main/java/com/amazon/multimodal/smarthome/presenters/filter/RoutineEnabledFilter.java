/*
 * Keeps the routines whose status is exactly "ENABLED", in input order, in a new list.
 */
package com.amazon.multimodal.smarthome.presenters.filter;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.Routine;
import com.amazon.multimodal.smarthome.commons.filter.RoutineFilter;

import java.util.ArrayList;
import java.util.List;

public class RoutineEnabledFilter extends RoutineFilter {
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        List<BaseSmartHomeEntity> enabledRoutines = new ArrayList<>();
        for (BaseSmartHomeEntity routine : entityList) {
            // Every entry must be a Routine. The match is case-sensitive, so a status of "enabled"
            // is dropped.
            if (((Routine)routine).getStatus().equals("ENABLED")) {
                enabledRoutines.add(routine);
            }
        }
        return enabledRoutines;
    }
}
