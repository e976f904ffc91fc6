/*
 * Abstract base for all filters: it holds a set of string keys and declares filter, which
 * subclasses implement to decide from those keys which entities to keep.
 */
package com.amazon.multimodal.smarthome.commons.filter;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter is the entity which will filter the data based on provided mFilterSet.
 */
public abstract class Filter {

    /*
     * filterSet containing keys, the existence of which decides if
     * an entity is kept by the filter or not.
     */
    public Set<String> mFilterSet = new HashSet<String>();

    /**
     * The given set is stored by reference, so later changes the caller makes to that set change
     * what subsequent filter calls keep.
     */
    public void setFilterSet(Set<String> filterSet) {
        this.mFilterSet = filterSet;
    }

    public Set<String> getFilterSet() {
        return mFilterSet;
    }

    /**
     * filter will filter the entities based on the "filterSet" provided.
     */
    public abstract List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList);
}
