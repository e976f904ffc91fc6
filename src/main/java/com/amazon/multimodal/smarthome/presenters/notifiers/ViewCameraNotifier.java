/*
 * Reacts to the result of a view-camera request. Success and update only log entry. On failure it
 * looks the device up by the context's entity id, in the data provider of the
 * PresenterOperationsProvider singleton. It then sends back a navigate directive, flagged as an
 * update, that carries the device as a one-item entity list. When nothing is stored under that id,
 * the context is cleaned up and nothing is sent.
 */
package com.amazon.multimodal.smarthome.presenters.notifiers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.presenters.utils.PresenterDashboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback for capability to operation on View Camera
 */
public class ViewCameraNotifier implements SmartHomePresenterOpsNotifier {
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
                                                        ViewCameraNotifier.class.getSimpleName());

    @Override
    public void onSuccess(SmartHomeEventContext eventContext) {
        logger.methodEntry("onSuccess");
    }

    @Override
    public void onFailure(SmartHomeEventContext eventContext) {
        logger.methodEntry("onFailure");
        logger.loge("onFailure", "View camera failed, entityId: " + eventContext);

        SmartHomePresenterDataProvider dataProvider =
                PresenterOperationsProvider.getInstance(eventContext.getContext()).getDataProvider();
        // The data provider's get returns null when no entity is stored under this id, and the
        // check below turns that into a cleanup.
        SmartHomeDevice deviceEntity = (SmartHomeDevice) dataProvider.get(eventContext.getEntityId());
        // Null Check
        if (deviceEntity == null) {
            logger.loge("onFailure", "Null entity encountered. Ignoring request");
            PresenterDashboardUtils.cleanup(eventContext);
            return;
        }
        // Send back the directive
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
        eventContext.setIsUpdateDirective(true);
        // The device is wrapped in a list because this createDirectiveContextFromEventContext
        // overload takes a list of entities.
        List<BaseSmartHomeEntity> entities = new ArrayList<>();
        entities.add(deviceEntity);
        ContextUtils.sendDirective(
                ContextUtils.createDirectiveContextFromEventContext(eventContext,entities));
        logger.methodExit("onFailure");

    }

    @Override
    public void onUpdate(SmartHomeEventContext eventContext) {
        logger.methodEntry("onUpdate");
    }
}
