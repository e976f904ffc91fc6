package com.amazon.multimodal.smarthome.gloria.directive.constants;

/**
 * This class hold all constants in the directive-handler module.
 */
public class DirectiveHandlerConstants {

	//  Log
	public static final String LOG_PREFIX =
			"MultimodalSmartHomeGloriaDirectiveHandler: ";
}
