/*
 * Sends the outcome of a set-temperature request back as a navigate update directive carrying the
 * single device named by the context's entity id. Success and failure share sendUpdateDirective,
 * so both report whatever the data provider holds. If the provider has no entity for the id, a
 * default error device built from the context is sent instead. Updates are only logged.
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
import com.amazon.multimodal.smarthome.presenters.utils.SmartHomeEntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A base notifier to be notified from SmartHomePresenters.
 * This notifier will  send a navigate directive on set thermostat temperatures success or failure.
 * It is assumed that the data provider in SmartHomePresenterOperations will have the
 * entity list filled already from the response to presenter invocation.
 * Only the entity with the id specified in the context is sent as payload of the directive;
 * if it is missing, a default error entity is sent instead.
 */
public class SetThermostatTemperatureNotifier implements SmartHomePresenterOpsNotifier {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", SetThermostatTemperatureNotifier.class.getSimpleName());

    @Override
    public void onSuccess(final SmartHomeEventContext smartHomeEventContext) {
        logger.loge("onSuccess", "Set thermostat temperature success, entityId: " + smartHomeEventContext.getEntityId());
        // Success and failure send the same directive; only the log line differs.
        sendUpdateDirective(smartHomeEventContext);
    }

    @Override
    public void onFailure(final SmartHomeEventContext smartHomeEventContext) {
        logger.loge("onFailure", "Set thermostat temperature failed, entityId: " + smartHomeEventContext.getEntityId());
        sendUpdateDirective(smartHomeEventContext);
    }

    private void sendUpdateDirective(final SmartHomeEventContext smartHomeEventContext){
        final String methodTag = "sendUpdateDirective";
        // Reads the entity the presenter operation has already stored in the shared data provider.
        final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(smartHomeEventContext.getContext()).getDataProvider();

        final List<BaseSmartHomeEntity> entityList = new ArrayList<>();

        // Assumes the stored entity is a SmartHomeDevice; any other type fails this cast.
        SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(smartHomeEventContext.getEntityId());
        if(device == null) {
            logger.logwtf(methodTag, "Null entity encountered for id [ " + smartHomeEventContext.getEntityId() + " ]");
            //Default error entity is sent to SIP if data provider returns null entity
            device = SmartHomeEntityUtils.createSmartHomeDeviceWithDefaultError(smartHomeEventContext);
        }
        // A navigate update directive refreshes the view that is already shown instead of opening
        // a new one.
        smartHomeEventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
        smartHomeEventContext.setIsUpdateDirective(true);
        // The payload always holds exactly one device: either the stored device or the error
        // device.
        entityList.add(device);
        ContextUtils.sendDirective(ContextUtils.createDirectiveContextFromEventContext(smartHomeEventContext, entityList));
    }

    @Override
    public void onUpdate(final SmartHomeEventContext smartHomeEventContext) {
        // Updates are only logged and send nothing.
        logger.methodEntry("onUpdate");
    }

}
