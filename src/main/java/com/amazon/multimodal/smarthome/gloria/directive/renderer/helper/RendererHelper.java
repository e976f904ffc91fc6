/*
 * Implements the renderer helper by handing the list token unchanged to the shared
 * DirectiveHandlerUtils instance and returning the template it extracts.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.helper;

import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerUtils;

public class RendererHelper implements RendererHelperInterface {

    @Override
    public String extractTemplateFromListToken(String listToken) {
        return DirectiveHandlerUtils.getInstance().extractTemplateFromListToken(listToken);
    }
}
