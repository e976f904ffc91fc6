/*
 * Payload of a RenderDetail directive: the model's data and the detail template.
 */
package com.amazon.multimodal.gloria.directive;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.template.TemplateFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GloriaRenderDetailDirective extends BaseGloriaDirective {

    public GloriaRenderDetailDirective(TemplateFactory templateFactory) {
        super(templateFactory);
    }

    @Override
    public String buildDirective(GloriaModel gloriaModel) {
        // Builds one JSON object with the key data first and template second, and returns its
        // text.
        ObjectNode payload = OBJECT_MAPPER.createObjectNode();
        // valueToTree converts whatever object the model carries as data into a JSON tree through
        // the shared mapper.
        payload.set("data", OBJECT_MAPPER.valueToTree(gloriaModel.getData()));
        // getTemplate gives null when the factory finds no template, and the key is still set
        // then.
        payload.set("template", getTemplate(gloriaModel));
        return payload.toString();
    }
}
