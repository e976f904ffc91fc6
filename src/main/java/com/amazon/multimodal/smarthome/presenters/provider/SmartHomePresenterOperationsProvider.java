/*
 * Dispatches presenter requests the way PresenterOperationsProvider does, but holds every request
 * until an initial device fetch has reported back. Construction starts that fetch with a
 * placeholder event context, whose notifier counts down a one-shot latch on success, failure or
 * update. If the shared entity store already has data, the latch is released at once.
 * handleEventContext blocks on the latch, then looks up the capability for the operation string in
 * this class's own static table and returns that capability's result. Camera and temperature
 * operations have no entry in this table.
 */
package com.amazon.multimodal.smarthome.presenters.provider;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.capabilities.CookFoodItemCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.FetchDevicesCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.FetchEntityStateCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.FindFoodItemCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.SmartHomePresenterCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.UpdateEntityPowerState;
import com.amazon.multimodal.smarthome.presenters.capabilities.UpdateUsageCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.helper.CapabilityHelper;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Smart Home Presenter Operations provider
 */
public class SmartHomePresenterOperationsProvider implements SmartHomePresenterOperationsProviderInterface{
    private static final SHLogger logger = new SHLogger(
            "MULTIMODALSMARTHOMEPRESENTERS: ", SmartHomePresenterOperationsProvider.class.getSimpleName());
    private static SmartHomePresenterOperationsProvider mInstance = null;
    final DeviceSmartHomeController mDeviceSmartHomeController;
    /**
     * One-shot gate: the first countDown opens it for good, and further countDowns from the
     * notifier or from forceCompleteInit change nothing.
     */
    private CountDownLatch mPresenterInit = new CountDownLatch(1);
    /**
     * Starts empty; init checks the store of PresenterOperationsProvider, not this one.
     */
    private SmartHomePresenterDataProvider mDataProvider = new SmartHomePresenterMapDataProvider();
    /**
     * Filled by the static block at class load; one CapabilityHelper is shared by the find and
     * cook food capabilities.
     */
    private static Map<String, SmartHomePresenterCapability> mOperationsMap =
            new HashMap<String, SmartHomePresenterCapability>();

    static {
        mOperationsMap.put(SmartHomePresenterOps.FETCH_DEVICE_LIST, new FetchDevicesCapability());
        mOperationsMap.put(SmartHomePresenterOps.CHANGE_ENTITY_STATE_POWER,
                            new UpdateEntityPowerState());
        mOperationsMap.put(SmartHomePresenterOps.FETCH_ENTITY_STATE,
                            new FetchEntityStateCapability());
        CapabilityHelper capabilityHelper = new CapabilityHelper();
        mOperationsMap.put(SmartHomePresenterOps.FIND_FOOD_ITEM,
                            new FindFoodItemCapability(capabilityHelper));
        mOperationsMap.put(SmartHomePresenterOps.COOK_FOOD_ITEM,
                            new CookFoodItemCapability(capabilityHelper));
        mOperationsMap.put(SmartHomePresenterOps.UPDATE_USAGE, new UpdateUsageCapability());
    }

    /**
     * Synchronized lazy singleton. On the first call the constructor, and with it the init fetch,
     * runs while this lock is held; contexts passed on later calls are ignored.
     */
    public static synchronized SmartHomePresenterOperationsProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SmartHomePresenterOperationsProvider(context);
        }
        return mInstance;
    }

    private SmartHomePresenterOperationsProvider(Context context) {
        mDeviceSmartHomeController = DeviceSmartHomeController.getInstance(context);
        init(context);
        logger.logi("SmartHomePresenterOperationsProvider", "Init completed");
    }

    /**
     * Fetches the device list through a dummy event context when no data is cached yet.
     * Requests wait until the fetch reports back.
     */
    private void init(Context context) {
        logger.logi("init", "Performing init from dummy context");
        SmartHomeEventContext eventContext =
                new SmartHomeEventContext.Builder(context).build();
        eventContext.setPresenterOperation(SmartHomePresenterOps.FETCH_DEVICE_LIST);
        // This notifier is what counts the latch down when the fetch reports, whatever its
        // outcome.
        eventContext.setOperationNotifier(new PresenterInitNotifier());
        SmartHomePresenterDataProvider dataProvider =
                PresenterOperationsProvider.getInstance(context).getDataProvider();
        if (dataProvider.isEmpty()) {
            // The fetch runs through a new FetchDevicesCapability rather than handleEventContext,
            // because handleEventContext would wait on a latch that is not yet open.
            new FetchDevicesCapability().handleRequest(eventContext);
            return;
        }
        // Data is already cached, so no fetch runs; release waiting requests.
        this.forceCompleteInit();
    }

    private void waitForInit() throws InterruptedException {
        logger.logi("waitForInit", "Waiting for init");
        // Blocks until the latch reaches zero; once it has, every later call returns immediately.
        mPresenterInit.await();
    }

    /**
     * Waits for init, then dispatches the event context to the capability
     * registered for its presenter operation.
     *
     * @param eventContext the EventContext
     * @return true if Request is processed
     */
    @Override
    public boolean handleEventContext(SmartHomeEventContext eventContext) {
        boolean requestHandled = false;
        if (eventContext == null) {
            logger.loge("handleEventContext", "Null Event Context provided. Ignoring request");
            return false;
        }

        try {
            waitForInit();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            logger.loge("handleEventContext", "Failed to init presenter. Ignoring this request");
            return false;
        }

        SmartHomePresenterCapability eventCapability =
                mOperationsMap.get(eventContext.getPresenterOperation());

        // Unlike PresenterOperationsProvider, an unknown operation is only logged and returns
        // false; the context is not cleaned up here.
        if (eventCapability == null) {
            logger.loge("handleEventContext", "Unsupported intensity provided");
        } else {
            logger.logi("handleEventContext",
                    "Event Request:" + eventContext.getPresenterOperation());
            requestHandled = eventCapability.handleRequest(eventContext);
        }
        return requestHandled;
    }

    public SmartHomePresenterDataProvider getDataProvider() {
        return mDataProvider;
    }

    public DeviceSmartHomeController getDeviceSmartHomeController() {
        return mDeviceSmartHomeController;
    }

    /**
     * Marks init as complete, releasing waiting requests
     */
    void forceCompleteInit() {
        // Package-private, so other classes in this package can open the gate; init calls it when
        // the store already holds data.
        mPresenterInit.countDown();
    }

    /**
     * An inner class, so it can reach the enclosing instance's latch. All three callbacks count
     * the latch down, so any reported outcome releases the waiting requests.
     */
    private class PresenterInitNotifier implements SmartHomePresenterOpsNotifier {
        @Override
        public void onSuccess(SmartHomeEventContext eventContext) {
            logger.logi("PresenterInitNotifier.onSuccess", "Init completed successfully");
            mPresenterInit.countDown();
        }

        @Override
        public void onFailure(SmartHomeEventContext eventContext) {
            logger.logi("PresenterInitNotifier.onFailure", "Init complete failed");
            mPresenterInit.countDown();
        }

        @Override
        public void onUpdate(SmartHomeEventContext eventContext) {
            logger.logi("PresenterInitNotifier.onSuccess", "Init completed successfully");
            mPresenterInit.countDown();
        }
    }
}
