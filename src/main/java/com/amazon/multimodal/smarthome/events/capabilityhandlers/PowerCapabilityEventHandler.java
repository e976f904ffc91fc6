/*
 * Applies a requested power state, fixed when the handler is built, to one smart home device.
 * handleEvent looks up the entity by the context's entity id, and invokePresenter sends V2 devices
 * to StatelessDeviceDetailPresenter.changeDeviceState and V3 devices to
 * StatefulDeviceDetailPresenter.changeDevicePowerState, stopping package metrics first. Unlike the
 * intensity handler, it never puts the requested value on the context. Dropped events are cleaned
 * up and return false. Per-event state lives in fields, so one instance should serve one event at
 * a time.
 */
package com.amazon.multimodal.smarthome.events.capabilityhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.constants.HandlerConstants;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.dashboard.StatefulDeviceDetailPresenter;
import com.amazon.multimodal.smarthome.presenters.dashboard.StatelessDeviceDetailPresenter;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;

public class PowerCapabilityEventHandler implements CapabilityEventHandler {

    private static final SHLogger logger = new SHLogger(HandlerConstants.PACKAGE_PREFIX,
            PowerCapabilityEventHandler.class.getSimpleName());
    /**
     * Set by handleEvent and read by invokePresenter; the values stay until the next event
     * replaces them.
     */
    private BaseSmartHomeEntity mBaseSmartHomeEntity;
    private SmartHomeEventContext mEventContext;
    /**
     * Passed unchanged to whichever presenter is chosen; the constructor does not check this
     * value.
     */
    private SmartHomeEntityPowerState.PowerState mRequestedPowerState;

    /**
     * Constructor of Power Capability Event Handler.
     *
     * @param requestedState Requested Power state.
     */
    public PowerCapabilityEventHandler(SmartHomeEntityPowerState.PowerState requestedState) {
        mRequestedPowerState = requestedState;
    }

    @Override
    public boolean handleEvent(String eventPayload, SmartHomeEventContext context) {
        String methodName = "handleEvent";
        logger.logi(methodName, "Handling power event");
        mEventContext = context;
        SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                mEventContext.getContext()).getDataProvider();
        // Pull device from data provider
        mBaseSmartHomeEntity = dataProvider.get(mEventContext.getEntityId());
        // No entity for the id means the device is unknown to the data provider, so the context is
        // cleaned up and false is returned before any presenter runs.
        if (mBaseSmartHomeEntity == null) {
            logger.loge(methodName, "No entity found for Id [" + context.getEntityId()
                    + "]. Seems like user have forgot this appliance via portal or app. " +
                    "Dropping event.");
            //We do not have the entity Information hence we can only get the action.
            EventHandlerUtils.cleanup(mEventContext);
            return false;
        }

        return invokePresenter();
    }

    /**
     * Helper function to invoke the DeviceDetailPresenter.
     */
    private boolean invokePresenter() {
        // This branch cleans up without returning, then reaches the shared return false at the
        // end. It only runs if invokePresenter is reached with no entity, which the check in
        // handleEvent already excludes.
        if (mBaseSmartHomeEntity == null) {
            logger.logi("invokePresenter", "EntityId [" + mEventContext.getEntityId() + "] not" +
                    " found");
            EventHandlerUtils.cleanup(mEventContext);
        } else if (mBaseSmartHomeEntity instanceof SmartHomeDevice) {
            SmartHomeDevice smartHomeDevice = (SmartHomeDevice) mBaseSmartHomeEntity;
            // The V2 check comes first, so a device reporting both flags is treated as stateless.
            // A device reporting neither returns false without calling cleanup.
            if (smartHomeDevice.isV2()) {
                logger.logd("invokePresenter", "V2 power state change");
                // Package metrics are stopped before the presenter call, so presenter work falls
                // outside the measured span.
                EventHandlerUtils.stopPackageMetrics(mEventContext);
                // Invoke StatelessDeviceDetailPresenter to handle stateless device power state
                // change voice command.
                new StatelessDeviceDetailPresenter().changeDeviceState(
                        mEventContext, mRequestedPowerState, smartHomeDevice);
                return true;
            } else if (smartHomeDevice.isV3()) {
                EventHandlerUtils.stopPackageMetrics(mEventContext);
                // Invoke the StatefulDeviceDetailPresenter to handle change power state Gloria
                // voice command.
                new StatefulDeviceDetailPresenter().changeDevicePowerState(
                        mEventContext, mRequestedPowerState, smartHomeDevice);
                return true;
            }
        } else {
            // Entities that are not SmartHomeDevice instances are logged as errors, cleaned up and
            // dropped.
            logger.loge("invokePresenter", "EntityId [" + mEventContext.getEntityId() + "] " +
                    "not smart home " +
                    "device");
            EventHandlerUtils.cleanup(mEventContext);
        }
        return false;
    }


}
