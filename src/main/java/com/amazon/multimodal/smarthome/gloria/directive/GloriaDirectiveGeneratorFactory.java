/*
 * Maps a GloriaDirectiveType to a new directive object, each built around a
 * SmartHomeTemplateFactory for the given context. Create returns null when no directive could be
 * built, so callers must check for it.
 */
package com.amazon.multimodal.smarthome.gloria.directive;

import android.content.Context;

import com.amazon.multimodal.gloria.directive.BaseGloriaDirective;
import com.amazon.multimodal.gloria.directive.GloriaNavigateDirective;
import com.amazon.multimodal.gloria.directive.GloriaRenderDetailDirective;
import com.amazon.multimodal.gloria.directive.GloriaRenderListDirective;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.gloria.directive.template.SmartHomeTemplateFactory;

public class GloriaDirectiveGeneratorFactory {

    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ",
            GloriaDirectiveGeneratorFactory.class.getSimpleName());

    /**
     * Create a specific type of Gloria Directive
     * @return Gloria Directive instance, null if directive type is not defined for smarthome
     */
    public static BaseGloriaDirective Create (Context context, GloriaDirectiveType directiveType) {

        // A fresh template factory is created on every call, before the type is examined.
        SmartHomeTemplateFactory templateFactory = new SmartHomeTemplateFactory(context);
        try {
            // The switch has no default, so a constant added to GloriaDirectiveType without a case
            // here falls through to the null return.
            switch (directiveType) {
                case LIST_DIRECTIVE:
                    logger.logi("Create", "Gloria List Directive to be created");
                    return new GloriaRenderListDirective(templateFactory);

                case DETAIL_DIRECTIVE:
                    logger.logi("Create", "Gloria Detail Directive to be created");
                    return  new GloriaRenderDetailDirective(templateFactory);

                case NAVIGATE_DIRECTIVE:
                    logger.logi("Create", "Gloria Navigate Directive to be created");
                    return new GloriaNavigateDirective(templateFactory);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown while a directive is being built is logged and
            // turned into a null result.
            logger.logwtf("Create", "Invalid Gloria Directive type passed. DirectiveType: " + directiveType.toString());
        }
        return null;
    }
}
