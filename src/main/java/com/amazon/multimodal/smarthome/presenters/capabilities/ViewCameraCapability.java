/*
 * Looks up the entity named by the event context in the presenter data provider. For a
 * SmartHomeDevice it builds a view-camera request tagged with a fresh random session id, hands it
 * to the device controller and records usage. The request's callback writes the outcome back onto
 * the device, clearing its state error on success or storing a translated EntityErrorInfo on
 * failure, then saves the device through the same data provider and forwards the result to the
 * context's operation notifier. Without a notifier, each callback instead cleans up the event
 * context.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.request.ViewCameraRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.PresenterDashboardUtils;
import com.amazon.multimodal.smarthome.presenters.utils.UsageUtil;

import java.util.UUID;

/**
 * The view camera capability sends a view camera request
 * for a smart home device
 */
public class ViewCameraCapability implements SmartHomePresenterCapability {

    /**
     * Shared logger tagged with the presenters prefix and this class's simple name.
     */
    private static final SHLogger logger = new SHLogger(
            "MULTIMODALSMARTHOMEPRESENTERS: ",
            ViewCameraCapability.class.getSimpleName());

    /**
     * Returns true only on the SmartHomeDevice path, where a request was handed off and its result
     * arrives later through the callback; a missing or non-device entity returns false.
     */
    @Override
    public boolean handleRequest(final SmartHomeEventContext eventContext) {

        logger.methodEntry("handleRequest");
        boolean isInProgress = false;

        // The callbacks below capture this same provider reference, so the device state they save
        // goes to the store this lookup read from.
        final SmartHomePresenterDataProvider dataProvider =
                PresenterOperationsProvider.getInstance(eventContext.getContext())
                        .getDataProvider();
        BaseSmartHomeEntity entity = dataProvider.get(eventContext.getEntityId());

        // A missing entity cleans up the event context here, because no request is sent and so no
        // callback will run for it.
        if (entity == null) {
            logger.loge("handleRequest", "Null entity encountered. Ignoring request");
            PresenterDashboardUtils.cleanup(eventContext);
        } else if (entity instanceof SmartHomeDevice) {
            final SmartHomeDevice device = (SmartHomeDevice) entity;
            // Read once and captured by the callbacks; it may be null, so every callback checks it
            // before use.
            final SmartHomePresenterOpsNotifier notifier = eventContext.getOperationNotifier();
            // A new random UUID on each call gives every request its own session id, which is also
            // logged below.
            final String requestSessionId = getSessionID();

            ViewCameraRequest viewCameraRequest = new ViewCameraRequest("view_camera",
                    eventContext.getContext(), new SmartHomeOperationCallback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                    logger.logd("handleRequest", "onSuccess");
                    // reset error to null on success
                    device.setStateError(null);
                    // Saved before the notifier fires, so anything reading the provider on
                    // notification sees the cleared error.
                    dataProvider.update(device);
                    if (notifier != null) {
                        notifier.onSuccess(eventContext);
                    } else {
                        // if there is no notifier cleanup
                        PresenterDashboardUtils.cleanup(eventContext);
                    }
                }

                @Override
                public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                    logger.logd("handleRequest", "onFailure");
                    if (notifier != null) {
                        EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
                        ErrorInfo errorInfo = baseSmartHomeResponse.getErrorInfo();
                        // A response without error info falls back to a default ErrorInfo so that
                        // a code and message can still be built.
                        if (errorInfo == null) {
                            errorInfo = new ErrorInfo();
                        }
                        // The code is kept in string form and then parsed back with
                        // getErrorCodeFromErrorString to pick the notification message, so the
                        // code and the message come from one value.
                        entityErrorInfo.setCode(errorInfo.getErrorCode().toString());
                        entityErrorInfo.setMessage(
                                FluidLibUtils.getErrorNotificationMessage(eventContext.getContext(),
                                        ErrorInfo.getErrorCodeFromErrorString(entityErrorInfo.getCode())));
                        logger.logi("handleRequest", "EntityId: " + device.getEntityId() + " , Error:"
                                + entityErrorInfo.getMessage());
                        // set the error info on the entity and notify presenter of error state

                        device.setStateError(entityErrorInfo);
                        // The device is stored with its error before notifier.onFailure runs, so
                        // the presenter sees the error state when it is notified.
                        dataProvider.update(device);
                        notifier.onFailure(eventContext);
                    } else {
                        // With no notifier, the failure is not recorded on the device; only the
                        // context is cleaned up.
                        PresenterDashboardUtils.cleanup(eventContext);
                    }
                }

                @Override
                public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                    logger.logd("handleRequest", "onUpdate");
                    if (notifier != null) {
                        // Updates leave the device and data provider untouched and are only
                        // forwarded.
                        notifier.onUpdate(eventContext);
                    } else {
                        PresenterDashboardUtils.cleanup(eventContext);
                    }
                }
            }, device, requestSessionId
            );

            logger.logi("handleRequest", "Sending view camera request for Entity Id: " +
                    device.getEntityId() + " with Session Id: " + requestSessionId);
            // The request is executed only after its callback, device and session id are bound,
            // and results come back through that callback.
            PresenterOperationsProvider.getInstance(eventContext.getContext())
                    .getDeviceSmartHomeController().execute(viewCameraRequest);

            // Usage is recorded when the request is sent, whatever its later outcome.
            UsageUtil.updateUsage(eventContext.getContext(), device);

            isInProgress = true;

            logger.methodExit("handleRequest");
        } else {
            logger.loge("handleRequest", "Entity not a SmartHomeDevice");
            // A non-device entity is logged, the event context is cleaned up as for a missing
            // entity, and false is returned.
            PresenterDashboardUtils.cleanup(eventContext);
            logger.methodExit("handleRequest");
        }

        return isInProgress;
    }

    /**
     * Returns a new random UUID string on every call, never a cached value.
     */
    private String getSessionID() {
        return UUID.randomUUID().toString();
    }

}
