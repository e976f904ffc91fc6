package com.amazon.multimodal.smarthome.events.templatehandlers.helper;

import android.content.Context;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProviderInterface;

/**
 * {@link TemplateEventHandlerHelperInterface} groups the helper operations used by template event handlers.
 */
public interface TemplateEventHandlerHelperInterface {

    /**
     * Method to stop package metrics
     * @param eventContext
     */
    void stopPackageMetrics(SmartHomeEventContext eventContext);

    /**
     * Gets the template name
     * @return the template unique name for example "smarthome_single_setpoint_thermostat_template.json"
     */
    String extractTemplateFromListToken(String listToken);

    /**
     * Method to generate a list token for event or directives context
     * @param templateName
     */
    String generateListToken(String templateName);

    /**
     * Method that creates the smarthome directive context from smarthome event context.
     * @param smartHomeEventContext smart home event context
     * @param extraParams params that cannot be infered from event context directly.
     * @return the created directive context
     */
    SmartHomeDirectiveContext createDirectiveContextFromEventContext(SmartHomeEventContext smartHomeEventContext, Object extraParams);

    /**
     * Method that sends the directive.
     * @param smartHomeDirectiveContext
     * @return if success return true else return false.
     */
    boolean sendDirective(SmartHomeDirectiveContext smartHomeDirectiveContext);


    /**
     * Clean-up Operation Call
     * @param eventContext
     */
    void cleanup(SmartHomeEventContext eventContext);

    /**
     * Method to publish a count metric
     * @param context
     * @param metricCategory
     * @param metricNames
     */
    void publishCountMetric(Context context, String metricCategory, String... metricNames);

    /**
     * Method to return a {@link PresenterOperationsProviderInterface} instance
     * @param context the caller context
     * @return the presenter operations provider.
     */
    PresenterOperationsProviderInterface getPresenterOperationsProvider(Context context);
}
