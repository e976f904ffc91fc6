/*
 * Handles food quantity events from the scan-to-cook template in the same way the cooking mode
 * handler does: it renders this template again as a list directive for the event's device. handle
 * parses the entity id and fills the event context with the payload text, the list directive type
 * and a new list token. It then fetches the device from the presenter data provider, records
 * metrics, and sends a directive built from the context and the device. A malformed payload stops
 * processing and cleans up the context.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.templatehandlers.helper.TemplateEventHandlerHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanToCookOptionsFoodQuantityTemplateEventHandler implements TemplateEventHandler {

    private TemplateEventHandlerHelperInterface templateHelper;
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeOven",
            ScanToCookOptionsFoodQuantityTemplateEventHandler.class.getSimpleName());

    public ScanToCookOptionsFoodQuantityTemplateEventHandler(final TemplateEventHandlerHelperInterface
                                                                     templateEventHandlerHelper) {
        templateHelper = templateEventHandlerHelper;
    }

    @Override
    public boolean canHandle(final String uri) {
        final String METHODNAME = "canHandle";
        // Accepts either the bare template name or a list token from which the helper extracts
        // that name.
        if ("smarthome_scan_to_cook_options_food_quantity_template.json".equals(uri) ||
                "smarthome_scan_to_cook_options_food_quantity_template.json".equals(templateHelper.extractTemplateFromListToken(uri))) {
            logger.logi(METHODNAME, "Oven Options Food Quantity Event identified");
            return true;
        }
        return false;
    }

    @Override
    public void handle(String eventPayload, SmartHomeEventContext eventContext) {
        final String METHODNAME = "handle";
        logger.methodEntry(METHODNAME);
        JSONObject payload;
        JSONObject listItem;
        // Only read after a successful parse, so the empty default is never used for the device
        // lookup.
        String entityId = "";

        try {
            payload = new JSONObject(eventPayload);
            listItem = payload.getJSONObject("listItem");
            // getString throws JSONException when entityId is absent, so a list item without an id
            // is treated like malformed JSON.
            entityId = listItem.getString("entityId");
        } catch(JSONException joe) {
            logger.logwtf(METHODNAME, "Dropping Event [Malformed Event Payload]" + joe.toString());
            templateHelper.cleanup(eventContext);
            return;
        }
        // The payload is stored as text on the context, and the directive is later built from that
        // context.
        eventContext.setTemplateData(payload.toString());
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.LIST_DIRECTIVE);
        // A new list token is made from this template's name on every event.
        eventContext.setListToken(templateHelper.generateListToken("smarthome_scan_to_cook_options_food_quantity_template.json"));
        final SmartHomePresenterDataProvider dataProvider =
                templateHelper.getPresenterOperationsProvider(eventContext.getContext()).getDataProvider();
        // The device comes from the presenter data provider, looked up by the parsed entityId and
        // cast to SmartHomeDevice.
        final SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(entityId);
        logger.logi(METHODNAME, "sending Gloria Directive to render smarthome_scan_to_cook_options_food_quantity_template.json");
        // The metric name differs from the cooking mode handler's, so the two templates are
        // counted apart under the same "Oven" group.
        templateHelper.publishCountMetric(eventContext.getContext(), "Oven", "ScanToCookOptionsFoodQuantity");
        templateHelper.stopPackageMetrics(eventContext);
        // The directive context is built only after all setters above have run, so fields set
        // after this call are not included in it.
        templateHelper.sendDirective(templateHelper.createDirectiveContextFromEventContext(eventContext, device));
    }
}
