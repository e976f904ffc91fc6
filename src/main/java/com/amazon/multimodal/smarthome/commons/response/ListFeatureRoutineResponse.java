/*
 * Result of a featured-routines request, holding an owned list of routine entities that is filled
 * by copying and can be emptied in place.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

import java.util.ArrayList;
import java.util.List;

public class ListFeatureRoutineResponse extends BaseSmartHomeResponse {

    private List<BaseSmartHomeEntity> mFeaturedRoutines = new ArrayList<>();

    /**
     * Clears and then refills the same list instance, so a list obtained earlier from
     * getFeaturedRoutines sees the new routines; a null argument makes addAll throw
     * NullPointerException.
     */
    public void setRoutines(List<BaseSmartHomeEntity> routines) {
        mFeaturedRoutines.clear();
        mFeaturedRoutines.addAll(routines);
    }

    /**
     * Returns the live list, so the caller's edits change this response.
     */
    public List<BaseSmartHomeEntity> getFeaturedRoutines() {
        return mFeaturedRoutines;
    }

    public void clear() {
        mFeaturedRoutines.clear();
    }
}
