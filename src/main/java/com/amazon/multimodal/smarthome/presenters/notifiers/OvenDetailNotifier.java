/*
 * Sends the oven detail view, or the oven error view, as a directive carrying one device taken
 * from the presenter's data provider. On a first display the notifier chooses a detail directive
 * and a fresh list token from the chosen template. On an update it sends a navigate directive with
 * the existing token. Both paths share handleDetailNotifier, which resolves the device from the
 * first entity (or entity id) in the context data.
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
 * This notifier requests NavigationController to send a directive with the oven template
 * on success or the error template on failure.
 */
public class OvenDetailNotifier implements SmartHomePresenterOpsNotifier {
    private static final SHLogger logger = new SHLogger("Oven ", OvenDetailNotifier.class.getSimpleName());
    /**
     * Helper that supplies list tokens, the data provider, cleanup and directive sending. It is
     * set once in the constructor.
     */
    private TemplateEventHandlerHelperInterface templateHelper;

    public OvenDetailNotifier(TemplateEventHandlerHelperInterface templateEventHandlerHelper) {
        templateHelper = templateEventHandlerHelper;
    }

    @Override
    public void onSuccess(SmartHomeEventContext eventContext) {
        logger.methodEntry("onSuccess");
        // Only a first display gets a new token. Updates keep the current token so they reach the
        // view that is already shown.
        if (!eventContext.getIsUpdateDirective()) {
            eventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);
            eventContext.setListToken(templateHelper.generateListToken("smarthome_oven_template.json"));
        } else {
            eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
        }
        handleDetailNotifier(eventContext);
        logger.methodExit("onSuccess");
    }

    @Override
    public void onFailure(SmartHomeEventContext eventContext) {
        logger.methodEntry("onFailure");
        if (!eventContext.getIsUpdateDirective()) {
            eventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);
            // Failure on a first display switches to the error template; failure on an update
            // still only navigates.
            eventContext.setListToken(templateHelper.generateListToken("smarthome_scan_to_cook_error_template.json"));
        } else {
            eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
        }
        handleDetailNotifier(eventContext);
        logger.methodExit("onFailure");
    }

    @Override
    public void onUpdate(SmartHomeEventContext eventContext) {
        // Updates are only logged and send nothing.
        logger.methodEntry("onUpdate");
    }

    private void handleDetailNotifier(SmartHomeEventContext eventContext) {
        String methodName = "handleDetailNotifier";
        // The data provider comes through the helper rather than a static lookup, so the helper
        // decides which provider is used.
        SmartHomePresenterDataProvider dataProvider = templateHelper.getPresenterOperationsProvider(eventContext.getContext()).getDataProvider();
        SmartHomeDevice smartHomeDevice = null;

        try {
            // Only the first item is used: after fetch_entity_state the data holds the fetched
            // entities, while a failed cook request still holds the requested entity ids. Null or
            // empty data leaves the device null, and a directive is still sent with a null device.
            final List<?> deviceList = (List<?>) eventContext.getData();
            if (deviceList != null && deviceList.size() > 0) {
                final Object first = deviceList.get(0);
                smartHomeDevice = (SmartHomeDevice) (first instanceof String ? dataProvider.get((String) first) : first);
            }
        } catch (Exception e) {
            logger.logw(methodName, "Error getting smart home device");
            templateHelper.cleanup(eventContext);
            return;
        }

        templateHelper.sendDirective(templateHelper.createDirectiveContextFromEventContext
                (eventContext, smartHomeDevice));
    }


}
