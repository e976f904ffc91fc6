/*
 * Handles events from the scan-to-cook options template when the oven weblab is enabled, and
 * otherwise only cleans up the event context. With the weblab on, it parses the entity id from the
 * payload's listItem and fetches that device through the presenter data provider. It then sends a
 * list directive that renders the options template. The event context is the shared state:
 * template data, directive type and list token are set on it first.
 * createDirectiveContextFromEventContext then builds the outgoing directive from that context
 * together with the device.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.templatehandlers.helper.TemplateEventHandlerHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanToCookOptionsTemplateEventHandler implements TemplateEventHandler {
    private static SHLogger logger =
            new SHLogger("MultimodalSmartHomeOven",
            		ScanToCookOptionsTemplateEventHandler.class.getSimpleName());

    private static final String SCAN_TO_COOK_OPTIONS_TEMPLATE_NAME = "smarthome_scan_to_cook_options_template.json";

    private TemplateEventHandlerHelperInterface templateHelper;

    public ScanToCookOptionsTemplateEventHandler(
            final TemplateEventHandlerHelperInterface templateEventHandlerHelper) {
        this.templateHelper = templateEventHandlerHelper;
    }

    @Override
    public boolean canHandle(final String listToken) {
        final String methodName = "canHandle";
        boolean canHandle = false;
        // The bare template name is matched directly; any other token is reduced by the helper's
        // extractTemplateFromListToken before the comparison.
        final String templateName = 
        		SCAN_TO_COOK_OPTIONS_TEMPLATE_NAME.equals(listToken) ? listToken 
        				: templateHelper.extractTemplateFromListToken(listToken);

        if (SCAN_TO_COOK_OPTIONS_TEMPLATE_NAME.equals(templateName)) {
            logger.logi(methodName, "Oven Options Event identified");
            canHandle = true;
        }
        return canHandle;
    }

    @Override
    public void handle(final String eventPayload, final SmartHomeEventContext smartHomeEventContext) {
        final String methodName = "handle";
        logger.methodEntry(methodName);

        // The weblab check runs before the payload is parsed, so with the weblab off even a
        // malformed payload only triggers cleanup.
        if(!WeblabUtil.IS_WEBLAB_ENABLED(smartHomeEventContext.getContext(), "SMARTHOME_DEVICE_DASHBOARD_OVEN_SUPPORT_256686")) {
            logger.logi(methodName, "oven weblab is disabled");
            templateHelper.cleanup(smartHomeEventContext);
        } else {
            final JSONObject eventPayloadJson;
            String entityId;
            try {
                eventPayloadJson = new JSONObject(eventPayload);
                // A payload without a listItem object or its entityId string throws JSONException,
                // which drops the event.
                entityId = eventPayloadJson.getJSONObject("listItem").getString("entityId");
            } catch (JSONException e) {
                logger.logwtf(methodName, "Dropping Event [Malformed Event Payload]" + e.toString());
                templateHelper.cleanup(smartHomeEventContext);
                return;
            }

            smartHomeEventContext.setTemplateData(eventPayloadJson.toString());
            // Unlike the number pad handler, this template is rendered with LIST_DIRECTIVE rather
            // than DETAIL_DIRECTIVE.
            smartHomeEventContext.setGloriaDirectiveType(GloriaDirectiveType.LIST_DIRECTIVE);
            smartHomeEventContext
                    .setListToken(templateHelper.generateListToken(SCAN_TO_COOK_OPTIONS_TEMPLATE_NAME));

            final SmartHomePresenterDataProvider dataProvider =
                    templateHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext()).getDataProvider();
            // The device found for the entity id is passed with the context into the directive
            // builder.
            final SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(entityId);

            logger.logi(methodName,
                    "sending Gloria Directive to render " + SCAN_TO_COOK_OPTIONS_TEMPLATE_NAME);

            templateHelper.publishCountMetric(smartHomeEventContext.getContext(), "Oven", "ScanToCookOptions");
            templateHelper.stopPackageMetrics(smartHomeEventContext);
            templateHelper.sendDirective(
                    templateHelper.createDirectiveContextFromEventContext(smartHomeEventContext, device));
        }
    }

}
