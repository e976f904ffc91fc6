/*
 * Payload of a RenderList directive: the list token, the first page of list items, the bindings
 * and the list template.
 */
package com.amazon.multimodal.gloria.directive;

import com.amazon.multimodal.gloria.listrenderer.ListPage;
import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.template.TemplateFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GloriaRenderListDirective extends BaseGloriaDirective {

    public GloriaRenderListDirective(TemplateFactory templateFactory) {
        super(templateFactory);
    }

    @Override
    public String buildDirective(GloriaModel gloriaModel) {
        ObjectNode payload = OBJECT_MAPPER.createObjectNode();
        payload.put("listToken", gloriaModel.getListToken());
        payload.set("listPage", ((ListPage) gloriaModel.getData()).getListPageAsObjectNode());
        payload.set("bindings", gloriaModel.getBindings());
        payload.set("template", getTemplate(gloriaModel));
        return payload.toString();
    }
}
