/*
 * Picks the most recently used entities from a list. The Builder holds the input list and its
 * rules, and build passes them to the private constructor. In one pass the constructor filters by
 * last-used time, sorts with SortingPolicy.MRU and cuts the list to the limit. The result is fixed
 * at construction, and getSortedList only returns it; if the minimum-count rule failed, the result
 * is an empty list.
 */
package com.amazon.multimodal.smarthome.presenters.usage;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.presenters.sorting.SortingPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * This class receives a list of SmartHomeEntities and sort them accordingly. The list is null-safe.
 *   (a) creates a UsageSorter with no entities if the input is null
 */
public class UsageSorter {
    /**
     * Equals 86,400,000 milliseconds.
     */
    private static final long MS_PER_DAY = 1000L * 60L * 60L * 24L;  // 1000ms/s * 60s/min * 60min/hr * 24hr/day
    private List<BaseSmartHomeEntity> mAllEntities = new ArrayList<>();

    /**
     * Collects the qualifying entities into a new list sorted by most recent use.
     * @param allEntities sorts devices based on most recently used
     * @param hasMinEntities produces an empty list if there are not enough entities
     * @param entityLimit maximum number of items in the resulting list
     * @param minSystemTimeInMillis oldest date that device should be included in list
     */
    private UsageSorter(List<BaseSmartHomeEntity> allEntities, boolean hasMinEntities, int entityLimit, long minSystemTimeInMillis) {
        // When this is false, mAllEntities stays the empty list created at field initialization.
        if (hasMinEntities) {
            for (BaseSmartHomeEntity e : allEntities) {
                // The cutoff is inclusive; with the default of 0, every entity with a non-negative
                // last-used time passes.
                if (e.getLastUsedTime() >= minSystemTimeInMillis) {
                    mAllEntities.add(e);
                }
            }
            SortingPolicy.MRU.sort(mAllEntities);
            // subList returns a view backed by the sorted list, not a copy; with limit 3 and 5
            // qualifying entities, the 3 most recent remain.
            mAllEntities = mAllEntities.subList(0, Math.min(entityLimit, mAllEntities.size()));
        }
    }

    /**
     * Generate the sorted list after the UsageSorter is configured
     * @return sorted list, can be an empty list
     */
    public List<BaseSmartHomeEntity> getSortedList() {
        // Returns the stored list itself, so every caller shares the same instance.
        return mAllEntities;
    }

    /**
     * Builder for UsageSorter; null lists or those with fewer than the minimum entries won't generate a usable list
     */
    public static class Builder {
        /**
         * Holds the caller's list rather than a copy, and reads it only when build runs.
         */
        private List<BaseSmartHomeEntity> mEntities;
        private boolean mHasMinEntities = true;
        private long mMinSystemTimeInMillis = 0;
        private int mEntityLimit;

        public Builder(List<BaseSmartHomeEntity> entities) {
            if (entities == null) {
                mEntities = new ArrayList<>();
            } else {
                mEntities = entities;
            }
            // The limit defaults to the input size, so without withLimit no qualifying entity is
            // cut.
            mEntityLimit = mEntities.size();
        }

        /**
         * Compare the minimum number of entities needed to be sorted
         * @param minEntities number of values
         * @return build object with rule configured
         */
        public Builder withMinEntities(int minEntities) {
            // Compares against the size of the whole input, before any time filtering, and is
            // worked out when this is called; with 4 inputs and minEntities 5, the result is
            // empty.
            mHasMinEntities = mEntities.size() >= minEntities;
            return this;
        }

        /**
         * Number of daysAgo of earliest last-used-time for included entities
         * @param daysAgo age in days of the oldest usable last-used time
         * @return build object with rule configured
         */
        public Builder withLastUsedTimeAtLeastDaysAgo(int daysAgo) {
            // daysAgo is promoted to long before the multiply, so 30 days gives now minus
            // 2,592,000,000 ms without int overflow. The cutoff is fixed when this method runs,
            // not when build runs.
            mMinSystemTimeInMillis = System.currentTimeMillis() - (daysAgo * MS_PER_DAY);
            return this;
        }

        /**
         * Number of entities to include in final list (sublist limit)
         * @param limit maximum number of entities in completed list
         * @return build object with rule configured
         */
        public Builder withLimit(int limit) {
            mEntityLimit = limit;
            return this;
        }

        /**
         * Create a UsageSorter configured to sort the list as described.
         * @return configured UsageSorter
         */
        public UsageSorter build() {
            return new UsageSorter(mEntities, mHasMinEntities, mEntityLimit, mMinSystemTimeInMillis);
        }
    }
}
