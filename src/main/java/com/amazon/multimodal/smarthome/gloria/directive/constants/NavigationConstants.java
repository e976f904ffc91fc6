/*
 * Holds navigation IDs; the only one names the dashboard's recently used entities list.
 */
package com.amazon.multimodal.smarthome.gloria.directive.constants;

/**
 * This constants class holds gloria navigation IDs.
 * */

public class NavigationConstants {

	public static final String DASHBOARD_RECENTS_LIST_NAVIGATION_ID = "GET_ENTITIES_MRU";
}
