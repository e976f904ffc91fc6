/*
 * Sets only the header title of the scan-to-cook cooking options screen, using a localized string
 * read through the directive context.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookOptionsRenderer;
import com.amazon.multimodal.smarthome.oven.R;

public class ScanToCookOptionsBindingsAdapter extends GloriaBindingsAdapter {

    private static final SHLogger logger=new SHLogger("Oven ",ScanToCookOptionsRenderer.class.getSimpleName());

    public ScanToCookOptionsBindingsAdapter(final SmartHomeDirectiveContext smartHomeDirectiveContext) {
        super();
        String METHOD = "ScanToCookOptionsBindingsAdapter";
        // Logs entry before any binding is added; the context is used only to resolve the title
        // string.
        logger.methodEntry(METHOD);

        final Context context = smartHomeDirectiveContext.getContext();
        // The single title entry is the only field, so toArrayNode returns a one-element array.
        setHeader("f_title_text", context.getString(R.string.smart_oven_cooking_options));
    }
}
