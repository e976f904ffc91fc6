/*
 * Handles events from the scan-to-cook options number pad template. It reads the selected item's
 * entity id from the JSON payload, looks up that device through the presenter data provider, and
 * sends a detail directive for the same template. canHandle accepts either the bare template file
 * name or a list token that the helper reduces to a template name. handle fills the shared event
 * context with template data, directive type and a new list token before the directive context is
 * built from it, so those setters must come first. A payload that cannot be parsed is dropped
 * through cleanup.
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

public class ScanToCookOptionsNumberPadTemplateEventHandler implements TemplateEventHandler {
    private static SHLogger logger =
            new SHLogger("MultimodalSmartHomeOven",
                    ScanToCookOptionsNumberPadTemplateEventHandler.class.getSimpleName());

    private static final String SCAN_TO_COOK_OPTIONS_NUMBER_PAD_TEMPLATE_NAME = "smarthome_scan_to_cook_options_number_pad_template.json";

    private TemplateEventHandlerHelperInterface templateHelper;

    public ScanToCookOptionsNumberPadTemplateEventHandler(
            final TemplateEventHandlerHelperInterface templateEventHandlerHelper) {
        this.templateHelper = templateEventHandlerHelper;
    }

    @Override
    public boolean canHandle(final String listToken) {
        final String methodName = "canHandle";
        boolean canHandle = false;
        // A token equal to the template name skips the helper; any other token is handed to
        // extractTemplateFromListToken and the result is compared below.
        final String templateName =
        		SCAN_TO_COOK_OPTIONS_NUMBER_PAD_TEMPLATE_NAME.equals(listToken) ? listToken 
        				: templateHelper.extractTemplateFromListToken(listToken);

        if (SCAN_TO_COOK_OPTIONS_NUMBER_PAD_TEMPLATE_NAME.equals(templateName)) {
            logger.logi(methodName, "Oven Options Number Pad Event identified");
            canHandle = true;
        }
        return canHandle;
    }

    @Override
    public void handle(final String eventPayload, final SmartHomeEventContext smartHomeEventContext) {
        final String methodName = "handle";
        logger.methodEntry(methodName);

        final JSONObject eventPayloadJson;
        String entityId;
        try {
            eventPayloadJson = new JSONObject(eventPayload);
            // Both listItem and its entityId are required; either one missing throws JSONException
            // and drops the event.
            entityId = eventPayloadJson.getJSONObject("listItem").getString("entityId");
        } catch (JSONException e) {
            logger.logwtf(methodName, "Dropping Event [Malformed Event Payload]" + e.toString());
            templateHelper.cleanup(smartHomeEventContext);
            // Returning here leaves the context unchanged, publishes no metric and sends no
            // directive.
            return;
        }

        // The template data is the text re-serialized from the parsed object, not the raw input
        // string.
        smartHomeEventContext.setTemplateData(eventPayloadJson.toString());
        smartHomeEventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);
        smartHomeEventContext.setListToken(
                templateHelper.generateListToken(
                        SCAN_TO_COOK_OPTIONS_NUMBER_PAD_TEMPLATE_NAME));

        final SmartHomePresenterDataProvider dataProvider =
                templateHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext()).getDataProvider();
        final SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(entityId);

        logger.logi(methodName,
                "sending Gloria Directive to render " + SCAN_TO_COOK_OPTIONS_NUMBER_PAD_TEMPLATE_NAME);

        templateHelper.publishCountMetric(smartHomeEventContext.getContext(), "Oven", "ScanToCookOptionsFoodQuantity");
        // Package metrics stop after the count metric is published and before the directive is
        // sent.
        templateHelper.stopPackageMetrics(smartHomeEventContext);
        templateHelper.sendDirective(
                templateHelper.createDirectiveContextFromEventContext(smartHomeEventContext, device));
    }
}
