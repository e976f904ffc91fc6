/*
 * Sets only the header title of the scan-to-cook food quantity screen, taking the text directly
 * from the caller instead of resolving a string resource.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookOptionsFoodQuantityRenderer;

public class ScanToCookOptionsFoodQuantityBindingsAdapter extends GloriaBindingsAdapter {
    
    private static final SHLogger logger = new SHLogger("Oven ", ScanToCookOptionsFoodQuantityRenderer.class.getSimpleName());

    public ScanToCookOptionsFoodQuantityBindingsAdapter(final String headerTitle) {
        super();

        String METHOD = "ScanToCookOptionsCookingModeBindingsAdapter";
        logger.methodEntry(METHOD);

        // The caller's string is bound as given, and a null title is not checked.
        setHeader("f_title_text", headerTitle);
    }
}
