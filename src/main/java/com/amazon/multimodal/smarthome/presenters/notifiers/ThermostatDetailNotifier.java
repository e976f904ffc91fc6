/*
 * Handles the outcome of a thermostat detail request. On success it takes the first entity in the
 * event context's data as the device. It then picks a list token from the single-setpoint or the
 * dual template, depending on EntityUtils.isThermostatSinglePoint, and sends a directive built
 * from the context and that device. On failure it sends the same kind of directive without setting
 * a token. If reading the data throws, either path cleans up the context through
 * PresenterDashboardUtils and sends nothing.
 */
package com.amazon.multimodal.smarthome.presenters.notifiers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.presenters.utils.PresenterDashboardUtils;

import java.util.List;

public class ThermostatDetailNotifier implements SmartHomePresenterOpsNotifier {
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", ThermostatDetailNotifier.class.getSimpleName());

    @Override
    public void onSuccess(SmartHomeEventContext eventContext) {
        logger.methodEntry("onSuccess");
        SmartHomeDevice device = null;
        try {
            // The cast to List is unchecked, so only a non-list data value throws here. An element
            // of the wrong type throws at the SmartHomeDevice cast below instead, and both cases
            // land in the catch. A null or empty list leaves device null, and the method carries
            // on to build the directive.
            List<BaseSmartHomeEntity> entityIds = (List<BaseSmartHomeEntity>) eventContext.getData();
            if (entityIds != null && entityIds.size() > 0) {
                device = (SmartHomeDevice) entityIds.get(0);
            }
        } catch (Exception e) {
            logger.logw("onSuccess", "Error getting smart home device");
            PresenterDashboardUtils.cleanup(eventContext);
            return;
        }
        // Only a true result from the single-setpoint check picks the single-setpoint template;
        // every other result gets the dual template.
        if (EntityUtils.isThermostatSinglePoint(device)){
            eventContext.setListToken(DirectiveHandlerUtils.getInstance()
                    .generateListToken("smarthome_single_setpoint_thermostat_template.json"));
        }
        else {
            eventContext.setListToken(DirectiveHandlerUtils.getInstance()
                    .generateListToken("dual_thermostat_template.json"));
        }
        ContextUtils.sendDirective(
                ContextUtils.createDirectiveContextFromEventContext(eventContext, device));
        logger.methodExit("onSuccess");
    }

    @Override
    public void onUpdate(SmartHomeEventContext eventContext) {

        logger.methodEntry("onUpdate");


    }

    @Override
    public void onFailure(SmartHomeEventContext eventContext) {

        logger.methodEntry("onFailure");
        SmartHomeDevice device = null;
        try {
            // Same extraction and error handling as in onSuccess, but the list token is not
            // touched before the directive is sent.
            List<BaseSmartHomeEntity> entityIds = (List<BaseSmartHomeEntity>) eventContext.getData();
            if (entityIds != null && entityIds.size() > 0) {
                device = (SmartHomeDevice) entityIds.get(0);
            }
        } catch (Exception e) {
            logger.logw("onFailure", "Error getting smart home device");
            PresenterDashboardUtils.cleanup(eventContext);
            return;
        }
        ContextUtils.sendDirective(
                ContextUtils.createDirectiveContextFromEventContext(eventContext, device));
        logger.methodExit("onFailure");
    }
}
