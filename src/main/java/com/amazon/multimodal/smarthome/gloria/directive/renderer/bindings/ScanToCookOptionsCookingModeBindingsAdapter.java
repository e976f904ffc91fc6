/*
 * Sets only the header title of the scan-to-cook cooking mode screen, using a localized string
 * resolved through the directive context.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookOptionsRenderer;
import com.amazon.multimodal.smarthome.oven.R;

public class ScanToCookOptionsCookingModeBindingsAdapter extends GloriaBindingsAdapter {

    private static final SHLogger logger = new SHLogger("Oven ", ScanToCookOptionsRenderer.class.getSimpleName());

    public ScanToCookOptionsCookingModeBindingsAdapter(final SmartHomeDirectiveContext smartHomeDirectiveContext) {
        super();

        String METHOD = "ScanToCookOptionsCookingModeBindingsAdapter";
        // Logs entry before the title is bound.
        logger.methodEntry(METHOD);

        final Context context = smartHomeDirectiveContext.getContext();
        // The title entry is the only field, so toArrayNode yields a single-element array for the
        // header part.
        setHeader("f_title_text", context.getString(R.string.smart_oven_cooking_mode));
    }
}
