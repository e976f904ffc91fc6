/*
 * Holds the ListRenderer namespace and the directive names for render list, render detail and
 * navigate.
 */
package com.amazon.multimodal.smarthome.gloria.directive.constants;

public class GloriaConstants {
	
	public static final String GLORIA_NAMESPACE = "ListRenderer";

	public static final String GLORIA_NAME_RENDER_LIST = "RenderList";
	
	public static final String GLORIA_NAME_RENDER_DETAIL = "RenderDetail";
	
	public static final String GLORIA_NAME_NAVIGATE = "Navigate";
}
