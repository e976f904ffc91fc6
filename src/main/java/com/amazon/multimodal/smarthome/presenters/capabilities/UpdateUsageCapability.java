/*
 * Records that the user interacted with an entity by sending an UpdateUsageRequest to the device
 * smart home controller, keyed by the event's friendly name and entity type. The callback only
 * logs the outcome. The method returns true as soon as the request is dispatched; when either
 * field is blank, nothing is sent and false is returned.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.request.UpdateUsageRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends an update usage request for the entity the user interacted with.
 */
public class UpdateUsageCapability implements SmartHomePresenterCapability {

    private static final SHLogger logger =
            new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", UpdateUsageCapability.class.getSimpleName());

    @Override
    public boolean handleRequest(final SmartHomeEventContext eventContext) {
        boolean intentSuccess = false;
        // StringUtils.isNotBlank treats null, empty and whitespace-only strings alike, and both
        // fields must pass before anything is sent.
        if (StringUtils.isNotBlank(eventContext.getFriendlyName()) && StringUtils.isNotBlank(eventContext.getEntityType())) {
            PresenterOperationsProvider.getInstance(eventContext.getContext()).getDeviceSmartHomeController()
                    .execute(new UpdateUsageRequest(eventContext.getContext(), new SmartHomeOperationCallback() {
                        @Override
                        public void onSuccess(BaseSmartHomeResponse response) {
                            logger.logi("handleRequest", "Successfully updated usage for recently interacted device");
                        }

                        @Override
                        public void onFailure(BaseSmartHomeResponse response) {
                            logger.loge("handleRequest", "Failed to update usage for recently interacted device");
                        }

                        @Override
                        public void onUpdate(BaseSmartHomeResponse response) {
                            logger.logd("handleRequest", "Update usage onUpdate call");
                        }
                    }, new UpdateUsageRequest.EntityParam(eventContext.getFriendlyName(),
                            eventContext.getEntityType())));
            // True means only that the request was dispatched. Its success or failure is reported
            // later, and only to the log.
            intentSuccess = true;
        } else {
            // This branch is reached only when at least one field is blank. The checks run from
            // most to least specific, so exactly one of the three warnings is logged.
            if (StringUtils.isBlank(eventContext.getFriendlyName()) && StringUtils.isBlank(eventContext.getEntityType())) {
                logger.logwtf("handleRequest", "Illegal Arguments: Empty Friendly Name & EntityType");
            } else if (StringUtils.isBlank(eventContext.getFriendlyName())) {
                logger.logwtf("handleRequest", "Illegal Arguments: Empty Friendly Name");
            } else if (StringUtils.isBlank(eventContext.getEntityType())) {
                logger.logwtf("handleRequest", "Illegal Arguments: Empty EntityType");
            }
        }
        return intentSuccess;
    }
}
