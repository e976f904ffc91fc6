package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;

/**
 * Gloria renderer interface
 */

public interface GloriaRenderer {

    /**
     * Check if this data consumer is able to consume these map of data map and generate
     * GloriaModel from that.
     *
     * @param directiveContext provide context
     * @return canRender whether can render or not
     */
    boolean canRender(SmartHomeDirectiveContext directiveContext);

    /**
     * Create model
     *
     * @param directiveContext directive context
     * @return model
     */
    GloriaModel createModel(SmartHomeDirectiveContext directiveContext);
}
