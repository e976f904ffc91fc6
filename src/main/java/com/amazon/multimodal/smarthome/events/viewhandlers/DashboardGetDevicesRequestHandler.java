/*
 * Answers a dashboard "Request" event whose JSON payload names the GET_DEVICE_TYPES operation by
 * asking the presenter for the device-type list. handle fills the shared event context with a
 * by-devices navigation template, the "fetch_device_list" operation, an appliance-types list
 * notifier and a list token. It then hands the context over and returns the presenter's answer.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.constants.HandlerRequest;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.presenters.notifiers.DisplayApplianceTypesListNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardGetDevicesRequestHandler extends DashboardViewHandler {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ", DashboardGetDevicesRequestHandler.class.getSimpleName());

    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        boolean canHandle = false;
        try {
            // The payload is parsed here only to choose the handler. A payload that is not JSON,
            // or that has no "operation" string, raises JSONException, which is logged and leaves
            // canHandle false.
            JSONObject jsonPayload = new JSONObject(eventContext.getEventPayload());
            String operationType = jsonPayload.getString("operation");

            if("Request".equals(eventContext.getEventType()) &&
                HandlerRequest.Type.GET_DEVICE_TYPES.equals(HandlerRequest.Type.convertToEnum(operationType))){
                    canHandle = true;
            }
        } catch (JSONException e) {
            logger.loge("canHandle", "Exception while parsing payload. Ignoring this request. " + e.getMessage());
        }
        return canHandle;
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        logger.logi("handle", "Handling request getDeviceTypes");

        // Every field is set before sendRequestToPresenter, because the presenter works only from
        // the context it is given.
        eventContext.setTemplateData(new SIPTemplateContext()
                .withNavigationType(SIPNavigationType.NAVIGATION_TYPE_BY_DEVICES)
                .withEventSource(EventSource.GLORIA));

        eventContext.setPresenterOperation("fetch_device_list");
        eventContext.setOperationNotifier(new DisplayApplianceTypesListNotifier());

        eventContext.setListToken(EventHandlerUtils.generateListToken("sip_list_template.json"));

        logger.logi("handle", "Handing over event context to presenter");
        return EventHandlerUtils.sendRequestToPresenter(eventContext);
    }
}
