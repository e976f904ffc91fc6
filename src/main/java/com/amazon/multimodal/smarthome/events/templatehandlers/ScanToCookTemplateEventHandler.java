/*
 * Routes events from the scan-to-cook confirmation template to one of three flows, chosen by the
 * payload once the oven weblab check passes. Every accepted event first records its listItem
 * entity id as a one-element list via setData on the shared event context. A Cook eventType starts
 * the cook_food_item presenter operation with an OvenDetailNotifier. A payload carrying
 * cookingDirective re-renders this template as a detail directive for the device. Anything else
 * starts find_food_item with a ScanToCookNotifier. The two presenter flows hand the configured
 * context to the presenter operations provider, while the returning flow sends a directive itself.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.templatehandlers.helper.TemplateEventHandlerHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.notifiers.OvenDetailNotifier;
import com.amazon.multimodal.smarthome.presenters.notifiers.ScanToCookNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ScanToCookTemplateEventHandler handles events of the scan to cook confirmation template:
 * a cook button click, a return with a cooking directive present, or a first launch.
 *
 */
public class ScanToCookTemplateEventHandler implements TemplateEventHandler {

    private static SHLogger logger =
            new SHLogger("MultimodalSmartHomeOven",
            		ScanToCookTemplateEventHandler.class.getSimpleName());

    /**
     * This is the template file name that canHandle claims, and the name the returning flow uses
     * to generate its list token.
     */
    private static final String FOOD_BARCODE_TEMPLATE_NAME = "smarthome_scan_to_cook_confirmation_template.json";

    /**
     * These are the payload keys, plus the eventType value, that decide which of the three flows
     * handle takes.
     */
    private static final String TAG_COOKING_DIRECTIVE = "cookingDirective";
    private static final String COOK_ACTION = "Cook";
    private static final String TAG_FOOD_BARCODE = "foodBarcode";
    private static final String TAG_EVENT_TYPE = "eventType";

    private TemplateEventHandlerHelperInterface templateHelper;

    public ScanToCookTemplateEventHandler(
            final TemplateEventHandlerHelperInterface templateEventHandlerHelper) {
        this.templateHelper = templateEventHandlerHelper;
    }

    @Override
    public boolean canHandle(final String listToken) {
        final String methodName = "canHandle";
        boolean canHandle = false;
        // The token is compared as is, with no template extraction, so only a token exactly equal
        // to the confirmation template name is accepted.
        final String templateName = listToken;

        if (FOOD_BARCODE_TEMPLATE_NAME.equals(templateName)) {
            logger.logi(methodName, "Scan To Cook Confirmation Event identified");
            canHandle = true;
        }
        return canHandle;
    }

    @Override
    public void handle(String eventPayload, SmartHomeEventContext smartHomeEventContext) {
        final String methodName = "handle";
        logger.methodEntry(methodName);

        // With the weblab off the event is only cleaned up, without logging or parsing.
        if(!WeblabUtil.IS_WEBLAB_ENABLED(smartHomeEventContext.getContext(), "SMARTHOME_DEVICE_DASHBOARD_OVEN_SUPPORT_256686")) {
            templateHelper.cleanup(smartHomeEventContext);
        } else {
            final JSONObject eventPayloadJson;
            List<String> entityIds = new ArrayList<>();
            String entityId;
            
            try {
                eventPayloadJson = new JSONObject(eventPayload);
                entityId = eventPayloadJson.getJSONObject("listItem").getString("entityId");
                
                entityIds.add(entityId);
                // The entity id list is set before dispatch, so it is present on the context in
                // all three flows.
                smartHomeEventContext.setData(entityIds);
                
                // optString yields an empty string when eventType is absent, so equals is never
                // called on null. The Cook check is made first, so a Cook event counts as a button
                // click even if it also carries cookingDirective.
                if(eventPayloadJson.optString(TAG_EVENT_TYPE).equals(COOK_ACTION)) {
                    handleCookButtonClickedEvent(smartHomeEventContext, eventPayloadJson);
                } else if(eventPayloadJson.has(TAG_COOKING_DIRECTIVE)) {
                    handleReturningEvent(smartHomeEventContext, eventPayloadJson, entityId);
                } else {
                    handleFirstLaunchEvent(smartHomeEventContext,eventPayloadJson);
                }

            } catch (JSONException e) {
                // Only the JSON parse and the listItem/entityId reads can throw here, so setData
                // has not yet run when the event is dropped.
                logger.logwtf(methodName, "Dropping Event [Malformed Event Payload]" + e.toString());
                templateHelper.cleanup(smartHomeEventContext);
            }
        }
    }

    /**
     * If no cooking directive is present in the request, it will be a first time launch of the gloria
     *
     */
    private void handleFirstLaunchEvent(final SmartHomeEventContext smartHomeEventContext,
                                        final JSONObject eventPayloadJson) {
        templateHelper.publishCountMetric(smartHomeEventContext.getContext(), "Oven", "ScanToCook");
        // The notifier and operation name are set before the context is handed to
        // handleEventContext.
        smartHomeEventContext.setOperationNotifier(new ScanToCookNotifier(templateHelper));
        smartHomeEventContext.setPresenterOperation("find_food_item");
        // Here the parsed JSONObject itself becomes the template data, not its string form.
        smartHomeEventContext.setTemplateData(eventPayloadJson);
        templateHelper.stopPackageMetrics(smartHomeEventContext);
        templateHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext())
                .handleEventContext(smartHomeEventContext);
    }

    /**
     * This function handles the event, when cooking directive is already present in the request.
     * */
    private void handleReturningEvent(final SmartHomeEventContext smartHomeEventContext,
                                      final JSONObject eventPayloadJson, final String entityId) {
        smartHomeEventContext.setTemplateData(eventPayloadJson);
        // The list token is regenerated from the confirmation template name before the directive
        // context is built from the event context.
        smartHomeEventContext.setListToken(
                templateHelper.generateListToken(FOOD_BARCODE_TEMPLATE_NAME));
        smartHomeEventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);

        final SmartHomePresenterDataProvider dataProvider =
                templateHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext()).getDataProvider();
        final SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(entityId);

        // No count metric is published in this flow; package metrics stop right before the
        // directive is sent.
        templateHelper.stopPackageMetrics(smartHomeEventContext);
        templateHelper.sendDirective(
                templateHelper.createDirectiveContextFromEventContext(smartHomeEventContext, device));
    }

    /**
     * This function handles the event, when food product is confirmed by user. i,e, it will be
     * called when user confirms the item by cook button click on template
     */
    private void handleCookButtonClickedEvent(final SmartHomeEventContext smartHomeEventContext,
                                              final JSONObject eventPayloadJson) {
        smartHomeEventContext.setOperationNotifier(new OvenDetailNotifier(templateHelper));
        smartHomeEventContext.setPresenterOperation("cook_food_item");
        smartHomeEventContext.setTemplateData(eventPayloadJson);

        templateHelper.publishCountMetric(smartHomeEventContext.getContext(), "Oven", "ViewDetail", "ScanToCook");
        templateHelper.stopPackageMetrics(smartHomeEventContext);
        templateHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext())
                .handleEventContext(smartHomeEventContext);
    }

}
