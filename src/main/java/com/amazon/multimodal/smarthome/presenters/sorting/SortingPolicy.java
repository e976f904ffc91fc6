/*
 * Orders smart home entities under three policies, and each enum constant passes both its compare
 * method and its in-place sort to a private comparator. MRU and GROUP break ties through
 * ALPHABETICAL, so all three end at the same name comparison. That comparison uses one static
 * collator whose strength is set once when the class loads.
 */
package com.amazon.multimodal.smarthome.presenters.sorting;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Enum for defining sorting policies for all entities
 */
public enum SortingPolicy implements Comparator<BaseSmartHomeEntity> {
    ALPHABETICAL(new ByAlphaComparator()), MRU(new ByMRUComparator()), GROUP(new ByGroupComparator()) ;
    private static final Collator sLocaleDependentCollator = Collator.getInstance();

    static {
        // Primary strength makes the collator treat names that differ only in case or accents as
        // equal, so "lamp" and "Lamp" compare as 0.
        sLocaleDependentCollator.setStrength(Collator.PRIMARY);
    }

    private Comparator<BaseSmartHomeEntity> mComparator;

    SortingPolicy(Comparator<BaseSmartHomeEntity> comparator) {
        mComparator = comparator;
    }

    /**
     * Sorts the list in-place
     */
    public void sort(List<BaseSmartHomeEntity> entityList) {
        // Collections.sort is stable, so entities that compare equal keep their input order.
        Collections.sort(entityList, mComparator);
    }

    /**
     * Compares two objects based on the sorting policy.
     */
    public int compare(BaseSmartHomeEntity e1, BaseSmartHomeEntity e2) {
        return mComparator.compare(e1, e2);
    }

    private static class ByMRUComparator implements Comparator<BaseSmartHomeEntity> {
        @Override
        public int compare(BaseSmartHomeEntity lhs, BaseSmartHomeEntity rhs) {
            // The arguments are swapped so larger last-used times come first: 2000 sorts before
            // 1000.
            int val = Long.compare(rhs.getLastUsedTime(), lhs.getLastUsedTime());
            if (val == 0) {
                val = ALPHABETICAL.compare(lhs, rhs);
            }
            return val;
        }
    }

    private static class ByAlphaComparator implements Comparator<BaseSmartHomeEntity> {
        @Override
        public int compare(BaseSmartHomeEntity lhs, BaseSmartHomeEntity rhs) {
            // Null names sort after any non-null name, and two null names tie; for example, (null,
            // "Fan") returns 1.
            return lhs.getName() == null ? (rhs.getName() == null ? 0 : 1) : rhs.getName() == null ? -1 : sLocaleDependentCollator
                    .compare(lhs.getName(), rhs.getName());
        }
    }

    private static class ByGroupComparator implements Comparator<BaseSmartHomeEntity> {
        @Override
        public int compare(BaseSmartHomeEntity lhs, BaseSmartHomeEntity rhs) {
            // Groups sort before every non-group entity; two groups or two non-groups fall through
            // to name order.
            if (lhs instanceof SmartHomeGroup && !(rhs instanceof SmartHomeGroup)) {
                return -1;
            }
            if (rhs instanceof SmartHomeGroup && !(lhs instanceof SmartHomeGroup)) {
                return 1;
            }
            return ALPHABETICAL.compare(lhs, rhs);
        }
    }
}
