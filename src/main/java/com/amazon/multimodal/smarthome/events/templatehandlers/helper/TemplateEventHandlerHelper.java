/*
 * Implements TemplateEventHandlerHelperInterface by sending each call straight to the static
 * EventHandlerUtils, EventHandlerMetricUtils, ContextUtils and PresenterOperationsProvider
 * methods. It adds no logic or state of its own. Handlers that depend on the interface can
 * therefore be given a different implementation in place of the static utilities.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers.helper;

import android.content.Context;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProviderInterface;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;

/**
 * {@link TemplateEventHandlerHelper} class that has implementation of {@link TemplateEventHandlerHelperInterface}
 */
public  class TemplateEventHandlerHelper implements TemplateEventHandlerHelperInterface {

    private PresenterOperationsProviderInterface presenterOperationsProvider;

    @Override
    public String extractTemplateFromListToken(String listToken) {
        return EventHandlerUtils.extractTemplateFromListToken(listToken);
    }

    @Override
    public void cleanup(SmartHomeEventContext eventContext) {
        EventHandlerUtils.cleanup(eventContext);
    }

    @Override
    public void publishCountMetric(Context context, String metricCategory, String... metricName) {
        // The varargs array is passed through unchanged, so callers may give one or more metric
        // names, such as "UserClick", "Thermostat", "SetTemperature".
        EventHandlerMetricUtils.publishCountMetric(context, metricCategory,  metricName);
    }

    @Override
    public void stopPackageMetrics(SmartHomeEventContext eventContext) {
        EventHandlerUtils.stopPackageMetrics(eventContext);
    }

    @Override
    public PresenterOperationsProviderInterface getPresenterOperationsProvider(Context context) {
        // Looked up through getInstance on every call rather than kept in a field.
        return PresenterOperationsProvider.getInstance(context);
    }

    @Override
    public String generateListToken(String template) {
        return EventHandlerUtils.generateListToken(template);
    }

    @Override
    public boolean sendDirective(SmartHomeDirectiveContext context) {
        // Returns the utility's result unchanged; per the interface, true means the directive was
        // sent.
        return ContextUtils.sendDirective(context);
    }

    @Override
    public SmartHomeDirectiveContext createDirectiveContextFromEventContext(SmartHomeEventContext eventContext, Object directiveParams) {
        return ContextUtils.createDirectiveContextFromEventContext(eventContext, directiveParams);
    }
}
