/*
 * Finds food results for a scanned barcode on a device and attaches them to the event's template
 * data. handleRequest reads the entity id and barcode from the template JSON, sends a
 * FindScannedItemSmartHomeRequest through the device controller and then records usage through the
 * capability helper. Results on success are stored under "recipes" before the notifier reports
 * success. An empty result or a failure goes through handleError, which sets a state error on the
 * context's device and reports failure.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeControllerInterface;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.request.FindScannedItemSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.FindScannedItemSmartHomeResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.capabilities.helper.CapabilityHelperInterface;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFoodItemCapability implements SmartHomePresenterCapability {

    private static final SHLogger logger = new SHLogger("Oven ", FindFoodItemCapability.class.getSimpleName());

    private static final String TAG_LIST_ITEM = "listItem";
    private static final String TAG_ENTITY_ID = "entityId";
    private static final String TAG_FOOD_BARCODE = "foodBarcode";
    private static final String TAG_RECIPES = "recipes";
    private static final String TAG_ERROR_NAME = "errorName";
    private static final String FIND_SCANNED_ITEM_ERROR_PREFIX = "FIND_SCANNED_ITEM_";
    private static final String FOOD_NOT_SUPPORTED = "FOOD_NOT_SUPPORTED";
    /**
     * Supplies the operations provider (data provider and device controller) and records usage, so
     * both can be replaced through the constructor.
     */
    private CapabilityHelperInterface capabilityHelper;

    public FindFoodItemCapability(CapabilityHelperInterface capabilityHelper) {
        this.capabilityHelper = capabilityHelper;
    }

    /**
     * Returns false only when the payload cannot be parsed. Otherwise it returns true right after
     * executing the request, without reflecting the request's outcome.
     */
    @Override
    public boolean handleRequest(final SmartHomeEventContext smartHomeEventContext) {
        logger.methodEntry("handleRequest", "EntityId: " + smartHomeEventContext.getEntityId());

        final SmartHomePresenterDataProvider dataProvider = capabilityHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext()).getDataProvider();
        String entityId, foodBarCode;
        try {
            // Expects the template data to have the shape
            // {"listItem":{"entityId":...},"foodBarcode":...}. Any missing key throws a
            // JSONException, and the event is dropped.
            JSONObject templateDataJson = new JSONObject(smartHomeEventContext.getTemplateData().toString());
            JSONObject listItem = templateDataJson.getJSONObject(TAG_LIST_ITEM);
            entityId = listItem.getString(TAG_ENTITY_ID);
            foodBarCode = templateDataJson.getString(TAG_FOOD_BARCODE);
        }
        catch(JSONException e) {
            logger.logwtf("handleRequest", "Dropping Event [Malformed Event Payload]" + e.toString());
            return false;
        }

        final SmartHomePresenterOpsNotifier opsNotifier = smartHomeEventContext.getOperationNotifier();
        DeviceSmartHomeControllerInterface deviceSmartHomeController = capabilityHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext()).getDeviceSmartHomeController();
        FindScannedItemSmartHomeRequest findScannedItemSmartHomeRequest = new FindScannedItemSmartHomeRequest("find_scanned_item", smartHomeEventContext.getContext(),
                new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                        try {
                            JSONArray foodResults = ((FindScannedItemSmartHomeResponse) baseSmartHomeResponse).getFoodResults();

                            // An empty results array is treated as an error with the
                            // FOOD_NOT_SUPPORTED code, not as a success.
                            if (foodResults.length() > 0) {
                                // Re-parses the current template data and replaces it with a copy
                                // that also holds the results under "recipes".
                                JSONObject responseAdaptedData = new JSONObject(smartHomeEventContext.getTemplateData().toString());
                                responseAdaptedData.put(TAG_RECIPES, foodResults);
                                smartHomeEventContext.setTemplateData(responseAdaptedData);

                                logger.logi("handleRequest", "onSuccess() Response");
                                if (opsNotifier != null) {
                                    opsNotifier.onSuccess(smartHomeEventContext);
                                }
                            } else {
                                logger.logi("handleRequest", "onSuccess() Response with no result. Show Barcode Error Page");
                                handleError(FOOD_NOT_SUPPORTED, opsNotifier, dataProvider, smartHomeEventContext);
                            }
                        } catch (JSONException e) {
                            logger.loge("handleRequest", "onSuccess() Error Response " + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.loge("handleRequest", "onFailure() Response");
                        FindScannedItemSmartHomeResponse findScannedItemSmartHomeResponse = (FindScannedItemSmartHomeResponse) baseSmartHomeResponse;
                        // Prefixes the error code's enum name, so a code named X becomes
                        // "FIND_SCANNED_ITEM_X".
                        String errorCode = FIND_SCANNED_ITEM_ERROR_PREFIX + findScannedItemSmartHomeResponse.getErrorInfo().getErrorCode().name();

                        handleError(errorCode, opsNotifier, dataProvider, smartHomeEventContext);
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("handleRequest", "onUpdate()");
                    }
                },
                entityId,
                foodBarCode
        );

        deviceSmartHomeController.execute(findScannedItemSmartHomeRequest);

        // Usage is recorded once the request has been handed to the controller, for the context's
        // entity id rather than the id read from listItem.
        capabilityHelper.updateUsage(smartHomeEventContext.getContext(), dataProvider.get(smartHomeEventContext.getEntityId()));

        logger.methodExit("handleRequest");
        return true;
    }

    /**
     * Casts the context's entity to SmartHomeDevice and stores an error that has a code but no
     * message. It then notifies failure when a notifier exists.
     */
    private void handleError(String errorCode, SmartHomePresenterOpsNotifier opsNotifier, SmartHomePresenterDataProvider dataProvider, SmartHomeEventContext smartHomeEventContext) {
        EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
        entityErrorInfo.setCode(errorCode);
        SmartHomeDevice smartHomeDevice = (SmartHomeDevice) dataProvider.get(smartHomeEventContext.getEntityId());
        smartHomeDevice.setStateError(entityErrorInfo);
        if (opsNotifier != null) {
            opsNotifier.onFailure(smartHomeEventContext);
        }
    }
}
