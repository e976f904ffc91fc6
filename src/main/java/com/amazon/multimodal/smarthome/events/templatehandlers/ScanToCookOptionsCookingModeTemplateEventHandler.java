/*
 * Handles cooking mode events from the scan-to-cook template by rendering that template again as a
 * list directive for the device named in the event. handle parses the entity id, stores the
 * payload text, the directive type and a new list token on the event context, and fetches the
 * device from the presenter data provider. It then records metrics and sends a directive built
 * from the context and the device. A payload that is not JSON, or lacks listItem or its entityId,
 * is dropped and the context cleaned up.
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

public class ScanToCookOptionsCookingModeTemplateEventHandler implements TemplateEventHandler {

    private TemplateEventHandlerHelperInterface templateHelper;
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeOven",
            ScanToCookOptionsCookingModeTemplateEventHandler.class.getSimpleName());

    public ScanToCookOptionsCookingModeTemplateEventHandler(final TemplateEventHandlerHelperInterface
                                                                    templateEventHandlerHelper) {
        templateHelper = templateEventHandlerHelper;
    }

    @Override
    public boolean canHandle(final String uri) {
        final String METHODNAME = "canHandle";
        // Accepts either the bare template name or a list token from which the helper extracts
        // that name.
        if ("smarthome_scan_to_cook_options_cooking_mode_template.json".equals(uri) ||
                "smarthome_scan_to_cook_options_cooking_mode_template.json".equals(templateHelper.extractTemplateFromListToken(uri))) {
            logger.logi(METHODNAME, "Oven Options Cooking Mode Event identified");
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
        // The empty default never reaches the device lookup, because a parse failure returns
        // first.
        String entityId = "";

        try {
            payload = new JSONObject(eventPayload);
            listItem = payload.getJSONObject("listItem");
            entityId = listItem.getString("entityId");
        } catch(JSONException joe) {
            logger.logwtf(METHODNAME, "Dropping Event [Malformed Event Payload]" + joe.toString());
            templateHelper.cleanup(eventContext);
            return;
        }
        // Stored as a string, whereas the oven telemetry handler stores the JSONObject itself.
        eventContext.setTemplateData(payload.toString());
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.LIST_DIRECTIVE);
        // A new token for this template name is generated on every event rather than reusing the
        // incoming uri.
        eventContext.setListToken(templateHelper.generateListToken("smarthome_scan_to_cook_options_cooking_mode_template.json"));
        final SmartHomePresenterDataProvider dataProvider =
                templateHelper.getPresenterOperationsProvider(eventContext.getContext()).getDataProvider();
        // Looked up by the entityId parsed above, and cast to SmartHomeDevice.
        final SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(entityId);
        logger.logi(METHODNAME, "sending Gloria Directive to render smarthome_scan_to_cook_options_cooking_mode_template.json");
        templateHelper.publishCountMetric(eventContext.getContext(), "Oven", "ScanToCookOptionsCookingMode");
        templateHelper.stopPackageMetrics(eventContext);
        // Every context setter above runs before createDirectiveContextFromEventContext reads the
        // context. Any new field the directive needs must be set before this line.
        templateHelper.sendDirective(templateHelper.createDirectiveContextFromEventContext(eventContext, device));
    }
}
