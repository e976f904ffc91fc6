package com.amazon.multimodal.smarthome.harness;

import android.app.Application;

import com.amazon.multimodal.gloria.provider.runtime.GloriaRuntimeConstants;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;

/**
 * The display templates' part of the start: after each step, the list token of the dashboard kept
 * for replay and the template runtime version read from the device.
 */
public final class RenderArea {
    private RenderArea() {
    }

    public static void setUp(Application app) {
    }

    public static void report(Application app) {
        String listToken = SmartHomeGloriaDirectiveManager.getInstance().getListTokenFromCachedDirective(app);
        String runtime = app.getSharedPreferences(GloriaRuntimeConstants.GLORIA_RUNTIME_SHARED_PREF_FILE, 0)
                .getString(GloriaRuntimeConstants.TAG_GLORIA_VERSION, "none");
        System.out.println("  templates: cached dashboard=" + (listToken.isEmpty() ? "none" : listToken)
                + " runtime=" + runtime);
    }
}
