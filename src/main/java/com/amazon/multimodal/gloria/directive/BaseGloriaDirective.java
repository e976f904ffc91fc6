/*
 * Turns a GloriaModel into the payload of one ListRenderer directive. Each subclass writes the
 * keys of its own directive; the template, where one is sent, comes from the TemplateFactory given
 * at construction and is resolved with the model's template properties.
 */
package com.amazon.multimodal.gloria.directive;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.provider.GloriaTemplate;
import com.amazon.multimodal.gloria.template.TemplateFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class BaseGloriaDirective {
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    protected final TemplateFactory mTemplateFactory;

    public BaseGloriaDirective(TemplateFactory templateFactory) {
        mTemplateFactory = templateFactory;
    }

    /**
     * @return the directive payload as JSON text
     */
    public abstract String buildDirective(GloriaModel gloriaModel);

    /**
     * The template for the model's properties, with features and processors applied; null when
     * the factory finds none.
     */
    protected JsonNode getTemplate(GloriaModel gloriaModel) {
        GloriaTemplate template = mTemplateFactory.getTemplate(gloriaModel.getTemplateProperties());
        return template == null ? null : template.asJsonNode();
    }
}
