/*
 * Connects presenter events to the directive layer. createDirectiveContextFromEventContext builds
 * a directive context from an event context and a payload object. sendDirective hands that context
 * to the singleton directive manager when a handler can render it, and cleanFromDirectiveCache
 * removes one from the manager's cache. Both of these end with a call into
 * PresenterDashboardUtils, which either stops package metrics or cleans up, so each context passes
 * through one of those calls. All methods are static and keep no state besides the logger.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.EventContextMetaData;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;
import com.amazon.multimodal.smarthome.gloria.directive.constants.EventIdGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.context.DirectiveContextMetaData;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;

public class ContextUtils {
    private static final SHLogger logger =
            new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", ContextUtils.class.getSimpleName());

    /**
     * Passes the routing fields, template data and ordinal from the event into the constructor,
     * with the caller's object as payload. EventIdGenerator supplies a fresh event id on every
     * call, so two contexts built from the same event get different ids.
     */
    public static SmartHomeDirectiveContext createDirectiveContextFromEventContext(
            SmartHomeEventContext eventContext, Object object) {
        logger.logd("createDirectiveContextFromEventContext", "Creating DirectiveContext from EventContext");
        SmartHomeDirectiveContext mapGloriaDirectiveContext =
                new SmartHomeDirectiveContext(
                        eventContext.getContext(),
                        EventIdGenerator.generate(),
                        eventContext.getListToken(),
                        eventContext.getListItemIdentifier(),
                        eventContext.getGloriaDirectiveType(),
                        object,
                        eventContext.getIsUpdateDirective(),
                        eventContext.getTemplateData(),
                        eventContext.getOrdinal());
        // These three fields are not constructor arguments, so they are copied separately
        // afterwards.
        mapGloriaDirectiveContext.setPackageMetaDataInfo(eventContext.getPackageMetaDataInfo());
        mapGloriaDirectiveContext.setUpdateCacheDirective(eventContext.isUpdateCacheDirective());
        mapGloriaDirectiveContext.setNavigationId(eventContext.getNavigationId());
        EventContextMetaData smartHomeEventContextMetaData = eventContext.getContextMetaData();
        // A metadata object is always attached; when the event has none, it keeps its defaults
        // rather than being null.
        DirectiveContextMetaData smartHomeDirectiveContextMetaData =
                new DirectiveContextMetaData();
        if (smartHomeEventContextMetaData != null) {
            smartHomeDirectiveContextMetaData.setEventTime(
                    smartHomeEventContextMetaData.getEventTime());
            smartHomeDirectiveContextMetaData.setSourceInfo(
                    smartHomeEventContextMetaData.getSourceInfo());
            smartHomeDirectiveContextMetaData.setInteractionLabel(
                    smartHomeEventContextMetaData.getInteractionLabel());
            smartHomeDirectiveContextMetaData.setSipInvocationLabel(
                    smartHomeEventContextMetaData.getSipInvocationLabel());
            smartHomeDirectiveContextMetaData.setSipInvocationEventTime(
                    smartHomeEventContextMetaData.getSipInvocationEventTime());
        }
        mapGloriaDirectiveContext.setDirectiveContextMetaData(smartHomeDirectiveContextMetaData);
        return mapGloriaDirectiveContext;
    }

    public static boolean sendDirective(SmartHomeDirectiveContext mapGloriaDirectiveContext) {
        boolean isDirectiveSent = false;
        // canRender is checked first, so only contexts with a matching handler are dispatched.
        if (SmartHomeGloriaDirectiveManager.getInstance().canRender(mapGloriaDirectiveContext)) {
            logger.logi("sendDirective", "Appropriate Directive identified to send Directive");
            // Package metrics are stopped before the context is handed to the manager.
            PresenterDashboardUtils.stopPackageMetrics(mapGloriaDirectiveContext);
            SmartHomeGloriaDirectiveManager.getInstance().handleDirectiveContext(mapGloriaDirectiveContext);
            isDirectiveSent = true;
        } else {
            logger.logw("sendDirective", "No Appropriate Directive Handler identified to send Directive. Ignoring event");
            // A context that cannot be rendered is cleaned up instead, and the method returns
            // false.
            PresenterDashboardUtils.cleanup(mapGloriaDirectiveContext);
            isDirectiveSent = false;
        }
        return isDirectiveSent;
    }

    public static boolean cleanFromDirectiveCache(SmartHomeDirectiveContext mapGloriaDirectiveContext) {
        boolean isDirectiveCleaned =
                SmartHomeGloriaDirectiveManager.getInstance().removeFromCache(mapGloriaDirectiveContext);
        // Cleanup runs whether or not removeFromCache reported success; the returned flag reflects
        // only the cache removal.
        PresenterDashboardUtils.cleanup(mapGloriaDirectiveContext);
        return isDirectiveCleaned;
    }
}
