/*
 * Sends the scan-to-cook confirmation view on success or its error view on failure, each with one
 * device from the presenter's data provider. Unlike the oven notifier, both outcomes always use a
 * detail directive with a newly generated list token, whatever the update flag says.
 * handleDetailNotifier resolves the device from the first id in the context data and sends the
 * directive through the helper.
 */
package com.amazon.multimodal.smarthome.presenters.notifiers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.templatehandlers.helper.TemplateEventHandlerHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;

import java.util.List;

/**
 * A simple notifier to be notified from SmartHomePresenters.
 * This notifier requests NavigationController to send a directive with Template based
 * on response success or failure
 */
public class ScanToCookNotifier implements SmartHomePresenterOpsNotifier {
    private static final SHLogger logger = new SHLogger("Oven ", ScanToCookNotifier.class.getSimpleName());
    private TemplateEventHandlerHelperInterface templateHelper;

    public ScanToCookNotifier(TemplateEventHandlerHelperInterface templateEventHandlerHelper) {
        templateHelper = templateEventHandlerHelper;
    }

    @Override
    public void onSuccess(SmartHomeEventContext eventContext) {
        logger.methodEntry("onSuccess");
        // The update flag is never checked, so every response opens a new detail view.
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);
        eventContext.setListToken(templateHelper.generateListToken("smarthome_scan_to_cook_confirmation_template.json"));
        handleDetailNotifier(eventContext);
        logger.methodExit("onSuccess");
    }

    @Override
    public void onFailure(SmartHomeEventContext eventContext) {
        logger.methodEntry("onFailure");
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);
        eventContext.setListToken(templateHelper.generateListToken("smarthome_scan_to_cook_error_template.json"));
        handleDetailNotifier(eventContext);
        logger.methodExit("onFailure");
    }

    @Override
    public void onUpdate(SmartHomeEventContext eventContext) {
        // Updates are only logged and send nothing.
        logger.methodEntry("onUpdate");
    }

    private void handleDetailNotifier(SmartHomeEventContext smartHomeEventContext) {
        String methodName = "handleDetailNotifier";
        SmartHomePresenterDataProvider dataProvider = templateHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext()).getDataProvider();
        SmartHomeDevice entity = null;

        try {
            // Only the first id in the data list is used. Null or empty data sends the directive
            // with a null entity.
            final List<String> deviceList = ((List<String>) smartHomeEventContext.getData());
            if (deviceList != null && deviceList.size() > 0) {
                entity = (SmartHomeDevice) dataProvider.get(deviceList.get(0));
            }
        } catch (Exception e) {
            logger.logw(methodName, "Error getting smart home device");
            templateHelper.cleanup(smartHomeEventContext);
            return;
        }

        templateHelper.sendDirective(templateHelper.createDirectiveContextFromEventContext
                (smartHomeEventContext, entity));
    }
}
