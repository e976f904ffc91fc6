/*
 * Holds the data a template renders: an id, a list token, arbitrary data, an ordinal and the
 * template properties. Bindings are not set by the constructor and stay null until setBindings is
 * called. The template name is not stored here and is read through the template properties.
 */
package com.amazon.multimodal.gloria.model;

import com.amazon.multimodal.gloria.provider.TemplateName;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class GloriaModel {

    private ArrayNode bindings;
    private String id;
    private String listToken;
    /**
     * Typed as Object, so any value is kept exactly as passed and no copy is made.
     */
    private Object data;
    private int ordinal;
    private TemplateProperties templateProperties;

    public GloriaModel(String id, String listToken, Object data, int ordinal, TemplateProperties templateProperties) {
        this.id = id;
        this.listToken = listToken;
        this.data = data;
        this.ordinal = ordinal;
        this.templateProperties = templateProperties;
    }

    public String getId() {
        return id;
    }

    /**
     * Delegates to templateProperties, so this throws NullPointerException if the model was built
     * with null properties.
     */
    public TemplateName getTemplateName() {
        return templateProperties.getTemplateName();
    }

    public Object getData() {
        return data;
    }

    /**
     * Replaces any earlier bindings; the array is stored by reference, not copied.
     */
    public void setBindings(ArrayNode bindings) {
        this.bindings = bindings;
    }

    public ArrayNode getBindings() {
        return bindings;
    }

    public String getListToken() {
        return listToken;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public TemplateProperties getTemplateProperties() {
        return templateProperties;
    }
}
