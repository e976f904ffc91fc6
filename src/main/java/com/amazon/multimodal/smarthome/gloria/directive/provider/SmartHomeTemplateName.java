/*
 * Builds the name of a smart home template. On top of the base TemplateName it registers debounce
 * and timeout feature providers, an authentication provider and a resource processor fed from the
 * app's assets.
 */
package com.amazon.multimodal.smarthome.gloria.directive.provider;

import android.content.Context;

import com.amazon.multimodal.gloria.provider.AuthenticationFeatureProvider;
import com.amazon.multimodal.gloria.provider.ResourceProcessor;
import com.amazon.multimodal.gloria.provider.TemplateName;

import java.io.IOException;

/**
 * Smart home template name used for template rendering
 */

public class SmartHomeTemplateName extends TemplateName {

    private static final String SMARTHOME_RESOURCE_CONFIG = "smarthome/resources/Config.json";
    private static final int QUALIFIER_VERSION = 1;

    public SmartHomeTemplateName(final String name, final Context context) throws IOException {
        super(name, context);
        addFeatureProvider(TemplateName.createDebouncerTemplateProvider());
        addFeatureProvider(TemplateName.createTimeoutFeatureProvider());
        addAuthenticationFeatureProvider(new AuthenticationFeatureProvider(QUALIFIER_VERSION));
        // Opening smarthome/resources/Config.json can throw IOException, which propagates out of
        // the constructor; both this processor and the authentication provider use
        // QUALIFIER_VERSION 1.
        addTemplateProcessor(new ResourceProcessor(
                context.getAssets().open(SMARTHOME_RESOURCE_CONFIG), QUALIFIER_VERSION, context));
    }
}
