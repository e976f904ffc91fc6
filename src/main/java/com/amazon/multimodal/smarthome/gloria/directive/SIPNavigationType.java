/*
 * Navigation types for the smart home SIP page, each carrying the string used as its navigation
 * type and a per-type item limit. Because enum constants are single shared instances, setMaxItems
 * changes the limit seen by every user of that constant.
 */
package com.amazon.multimodal.smarthome.gloria.directive;

import android.content.Context;

import com.amazon.multimodal.smarthome.gloria.directive.handler.R;

public enum SIPNavigationType {

    /**
     * Navigation type when launching view for recently used devices or
     * voice interaction with entities
     */
    NAVIGATION_TYPE_RECENTS("recents"),

    /**
     * Navigation type when launching view for all groups configured
     * for a customer.
     */
    NAVIGATION_TYPE_GROUPS("groups"),

    /**
     * Navigation type when launching dashboard view by device type
     */
    NAVIGATION_TYPE_BY_DEVICES("deviceCategories");


    /**
     * String representation of the navigation type
     */
    private String mNavigationType;

    /**
     * Maximum number of items the current smarthome sip page will display
     * Default value is {@code Integer.MAX_VALUE}
     */
    private int maxItems = Integer.MAX_VALUE;

    /**
     * Stores the navigation string; toString and getNavigationType both return it, so
     * NAVIGATION_TYPE_BY_DEVICES gives deviceCategories.
     */
    SIPNavigationType(String navigationType) {
        this.mNavigationType = navigationType;
    }

    @Override
    public String toString() {
        return mNavigationType;
    }

    public String getNavigationType() {
        return mNavigationType;
    }

    /**
     * Update Maximum number of items to launch view for the {@link SIPNavigationType}
     * Only the recents type reads a limit, from the recent_device_list_max_count resource;
     * a missing context or a negative value leaves the list unlimited.
     */
    public void setMaxItems(Context context) {
        int maxItems = -1;
        if (SIPNavigationType.NAVIGATION_TYPE_RECENTS.equals(this) && context != null) {
            maxItems = context.getResources().getInteger(R.integer.recent_device_list_max_count);
        }
        // If the resource holds 10, recents gets 10; a resource value of 0 is kept as 0, since
        // only negative values are replaced.
        this.maxItems = maxItems < 0 ? Integer.MAX_VALUE : maxItems;
    }

    /**
     * Helper method to get configured maximum items for the current navigation type
     * @return Maximum number of items the current smarthome sip page will display
     */
    public int getMaxItems() {
        // Returns Integer.MAX_VALUE until setMaxItems stores a non-negative limit for this
        // constant.
        return maxItems;
    }
}
