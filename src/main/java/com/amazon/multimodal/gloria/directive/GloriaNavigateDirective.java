/*
 * Payload of a Navigate directive: the script that the model carries as its data, run on the
 * screen already shown, so no template is sent.
 */
package com.amazon.multimodal.gloria.directive;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.template.TemplateFactory;
import com.amazon.multimodal.gloria.utils.GloriaJavascriptUtil;

public class GloriaNavigateDirective extends BaseGloriaDirective {

    public GloriaNavigateDirective(TemplateFactory templateFactory) {
        super(templateFactory);
    }

    @Override
    public String buildDirective(GloriaModel gloriaModel) {
        return GloriaJavascriptUtil.toNavigatePayload((String) gloriaModel.getData());
    }
}
