/*
 * Sends a cook-food-item request for the event context's entity, forwarding the cookingDirective
 * object found in the context's template data. The injected CapabilityHelperInterface supplies the
 * presenter operations provider: its data provider holds the device, and its controller executes
 * the request. On success, the same context is dispatched again with the fetch_entity_state
 * operation. On failure, the response's error code is stored on the device and the context's
 * notifier, if present, is told. Device usage is updated as soon as the request is handed off,
 * before any callback result arrives.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.request.CookFoodItemSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.CookFoodItemSmartHomeResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.capabilities.helper.CapabilityHelperInterface;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class CookFoodItemCapability implements SmartHomePresenterCapability {
    private static final SHLogger logger =
            new SHLogger("Oven ", CookFoodItemCapability.class.getSimpleName());
    /**
     * Key of the JSON object in the template data that is passed unchanged into
     * CookFoodItemSmartHomeRequest.
     */
    private static final String TAG_COOKING_DIRECTIVE = "cookingDirective";
    private static final String TAG_ERROR_NAME = "errorName";
    private CapabilityHelperInterface capabilityHelper;

    public CookFoodItemCapability(CapabilityHelperInterface capabilityHelper) {
        this.capabilityHelper = capabilityHelper;
    }

    @Override
    public boolean handleRequest(final SmartHomeEventContext eventContext) {
        JSONObject smartHomeEventPayload;
        logger.methodEntry("handleRequest", "EntityId: " + eventContext.getEntityId());
        // Fetched once here and captured by the failure callback, which later reads the device
        // from this same provider.
        final SmartHomePresenterDataProvider dataProvider =
                capabilityHelper.getPresenterOperationsProvider(
                        eventContext.getContext()).getDataProvider();
        JSONObject cookingDirective;
        try {
            // The template data is parsed from its toString() output. A payload that isn't valid
            // JSON, or that has no cookingDirective object, makes handleRequest return false
            // before any request is sent.
            smartHomeEventPayload = new JSONObject(eventContext.getTemplateData().toString());
            cookingDirective = smartHomeEventPayload.getJSONObject(TAG_COOKING_DIRECTIVE);
        } catch (JSONException e) {
            logger.logwtf("handleRequest", "Dropping Event [Malformed Event Payload]" + e.toString());
            return false;
        }

        capabilityHelper.getPresenterOperationsProvider(eventContext.getContext()).getDeviceSmartHomeController().execute(
                new CookFoodItemSmartHomeRequest("set_cook_item", eventContext.getContext(), new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        logger.logi("handleRequest", "onSuccess()");
                        // Reuses the same event context, notifier included, for a follow-up
                        // fetch_entity_state operation dispatched through the operations provider.
                        eventContext.setPresenterOperation("fetch_entity_state");
                        capabilityHelper.getPresenterOperationsProvider(eventContext.getContext()).handleEventContext(eventContext);
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse response) {
                        logger.loge("handleRequest", "onFailure()");

                        // The failure response is cast to CookFoodItemSmartHomeResponse. The name
                        // of its error code enum becomes the code in the EntityErrorInfo stored as
                        // the device's state error, and that happens before the notifier hears
                        // about the failure.
                        CookFoodItemSmartHomeResponse cookFoodItemItemResponse = (CookFoodItemSmartHomeResponse) response;
                        EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
                        entityErrorInfo.setCode(cookFoodItemItemResponse.getErrorInfo().getErrorCode().name());
                        SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(eventContext.getEntityId());
                        device.setStateError(entityErrorInfo);
                        SmartHomePresenterOpsNotifier opsNotifier = eventContext.getOperationNotifier();
                        // A notifier is optional on the context, so the failure is only reported
                        // when one was set.
                        if (opsNotifier != null) {
                            opsNotifier.onFailure(eventContext);
                        }
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse response) {
                        logger.logi("handleRequest", "onUpdate()");
                    }
                }, cookingDirective)
        );

        //Update Most recently used Devices
        capabilityHelper.updateUsage(eventContext.getContext(), dataProvider.get(eventContext.getEntityId()));
        // Returns true once the request has gone to the controller; the cook outcome only arrives
        // later through the callbacks.
        logger.methodExit("handleRequest");
        return true;
    }
}
