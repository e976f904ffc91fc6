/*
 * Reports that a device or group was used by sending an UpdateUsageRequest through the device
 * smart-home controller, keyed only by entity id. The request runs asynchronously, so updateUsage
 * returns before any result arrives. Every callback just logs, so a failure is neither retried nor
 * reported to the caller. Entities that are neither groups nor devices, and blank ids, send
 * nothing.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.request.UpdateUsageRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class to update the usage of smart home entities
 */
public class UsageUtil {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",UsageUtil.class.getSimpleName());

    /**
     * Sends a usage update request for the entity if it has a non-blank entityId
     */
    public static void updateUsage(Context context, BaseSmartHomeEntity entity) {
        logger.methodEntry("updateUsage");
        // Starts empty so that null entities and unsupported types fall through to the blank
        // check. instanceof is false for null.
        String entityId = "";

        if (entity instanceof SmartHomeGroup) {
            entityId = ((SmartHomeGroup)entity).getEntityId();
        } else if (entity instanceof SmartHomeDevice) {
            entityId = ((SmartHomeDevice)entity).getEntityId();
        }

        // The copy is needed because entityId is reassigned above, so the anonymous callback
        // cannot capture it directly.
        final String finalEntityId = entityId;
        // isNotBlank rejects null, empty and whitespace-only ids, so a device without an id is
        // skipped rather than sent.
        if (StringUtils.isNotBlank(finalEntityId)) {
            logger.logi("updateUsage", "Updating usage for EntityId: " + finalEntityId);
            // Fire-and-forget: the outcome arrives later through the callback, not through this
            // method.
            PresenterOperationsProvider.getInstance(context).getDeviceSmartHomeController().execute(
                    new UpdateUsageRequest(context, new SmartHomeOperationCallback() {
                                @Override
                                public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                                    logger.logi("updateUsage",
                                            "onSuccess(): Updated usage for EntityId: " + finalEntityId);
                                }

                                @Override
                                public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                                    logger.loge("updateUsage",
                                            "onFailure(): Failed to updated usage for EntityId: " + finalEntityId);
                                }

                                @Override
                                public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                                    logger.logi("updateUsage", "onUpdate()- EntityId:  " + finalEntityId);
                                }
                            }, new UpdateUsageRequest.EntityParam(finalEntityId)
                    ));

        } else {
            logger.logi("updateUsage", "EntityId is empty" );
        }
    }

}
