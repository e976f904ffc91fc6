/*
 * Applies a requested intensity, fixed when the handler is built, to one smart home device.
 * handleEvent puts the value on the context, looks up the entity by the context's entity id, and
 * calls invokePresenter. invokePresenter sends V2 devices to StatelessDeviceDetailPresenter and V3
 * devices to StatefulDeviceDetailPresenter, stopping package metrics first. Dropped events go
 * through EventHandlerUtils.cleanup and return false. The entity and context are kept in fields
 * between the two methods, so one instance should not handle two events at once.
 */
package com.amazon.multimodal.smarthome.events.capabilityhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.constants.HandlerConstants;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.dashboard.StatefulDeviceDetailPresenter;
import com.amazon.multimodal.smarthome.presenters.dashboard.StatelessDeviceDetailPresenter;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;

public class IntensityCapabilityEventhandler implements CapabilityEventHandler {

    private static final SHLogger logger = new SHLogger(HandlerConstants.PACKAGE_PREFIX,
            IntensityCapabilityEventhandler.class.getSimpleName());
    /**
     * Written by handleEvent and read by invokePresenter; both fields hold the previous event's
     * values until the next handleEvent call replaces them.
     */
    private BaseSmartHomeEntity mBaseSmartHomeEntity;
    private SmartHomeEventContext mEventContext;
    /**
     * Fixed for the handler's lifetime; every event this instance handles applies the same value.
     */
    private int mRequestedIntensity;

    /**
     * Constructor of Intensity Capability Event Handler.
     *
     * @param requestedIntensity Requested Intensity
     */
    public IntensityCapabilityEventhandler(int requestedIntensity) {
        mRequestedIntensity = requestedIntensity;
    }

    @Override
    public boolean handleEvent(String eventPayload, SmartHomeEventContext context) {
        // Stored on the context before the lookup, so the value is already there when the context
        // reaches cleanup or a presenter.
        context.setData(mRequestedIntensity);
        String methodName = "handleEvent";
        logger.logi(methodName, "Handling intensity event");
        mEventContext = context;
        SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                mEventContext.getContext()).getDataProvider();

        // Pull device from data provider
        mBaseSmartHomeEntity = dataProvider.get(mEventContext.getEntityId());
        // A null result means the data provider has no entity for this id, so the event is cleaned
        // up and reported as not processed.
        if (mBaseSmartHomeEntity == null) {
            logger.loge(methodName, "No entity found for Id [ " + context.getEntityId()
                    + " ]. Seems like user have forgot this appliance via portal or app. Dropping " +
                    "event.");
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
        // invokePresenter is only called after handleEvent has checked for null, so on that path
        // this branch does not run.
        if (mBaseSmartHomeEntity == null) {
            logger.logi("invokePresenter", "EntityId [" + mEventContext.getEntityId()
                    + "]: Entity not found");
            EventHandlerUtils.cleanup(mEventContext);
            return false;
        } else if (mBaseSmartHomeEntity instanceof SmartHomeDevice) {
            SmartHomeDevice smartHomeDevice = (SmartHomeDevice) mBaseSmartHomeEntity;
            // V2 is checked before V3, so a device that reports both goes to the stateless
            // presenter. A device that reports neither falls through to the final return false,
            // without calling cleanup.
            if (smartHomeDevice.isV2()) {
                logger.logd("invokePresenter", "V2 intensity change");
                // Metrics are stopped before the presenter is called, so the presenter's own work
                // is not included in the measured time.
                EventHandlerUtils.stopPackageMetrics(mEventContext);
                // Invoke StatelessDeviceDetailPresenter to handle stateless device intensity
                // change voice command.
                new StatelessDeviceDetailPresenter().setIntensity(
                        mEventContext, mRequestedIntensity, smartHomeDevice);
                return true;
            } else if (smartHomeDevice.isV3()) {
                EventHandlerUtils.stopPackageMetrics(mEventContext);
                // Invoke the StatefulDeviceDetailPresenter to handle change device
                // intensity state Gloria voice command.
                new StatefulDeviceDetailPresenter().changeDeviceIntensityState(
                        mEventContext, mRequestedIntensity, smartHomeDevice);
                return true;
            }
        } else {
            // Any BaseSmartHomeEntity that is not a SmartHomeDevice is logged at wtf level,
            // cleaned up and dropped.
            logger.logwtf("invokePresenter", "Dropping Event [Not valid SmartHome Device]["
                    + mEventContext.getEntityId() + "]");
            EventHandlerUtils.cleanup(mEventContext);
        }
        return false;
    }
}
