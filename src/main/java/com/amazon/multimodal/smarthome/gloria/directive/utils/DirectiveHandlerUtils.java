/*
 * Holds helpers for directive handling: building and parsing list tokens, sending one directive
 * through a new SimClientWrapper, and managing latency timers kept on a SmartHomeDirectiveContext.
 * generateListToken and extractTemplateFromListToken must agree on the token layout, since the
 * template name is read back from the text after the pipe. initLatencyMetrics stores a timer in
 * the context's PackageMetaDataInfo, and cleanup later stops the timers found there.
 */
package com.amazon.multimodal.smarthome.gloria.directive.utils;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metadata.PackageMetaDataInfo;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.gloria.directive.constants.EventIdGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.directive.SmartHomeSIMDirective;
import com.amazon.multimodal.smarthome.sim.SimClientWrapper;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class DirectiveHandlerUtils {

    private static final SHLogger logger = new SHLogger(
        "MultimodalSmartHomeGloriaDirectiveHandler: ",
            DirectiveHandlerUtils.class.getSimpleName());

    private static DirectiveHandlerUtils mInstance;
    private static final String TOKEN_PREFIX = "amzn1.as-lt.v1";

    public static synchronized DirectiveHandlerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DirectiveHandlerUtils();
        }
        return mInstance;
    }

    private DirectiveHandlerUtils() {
    }

    /**
     * The result has the form prefix.HomeAutomation#LRID#<random UUID>|templateName, so each call
     * gives a distinct token that still ends with the template name.
     */
    public String generateListToken(String templateName) {
        return String.format("%s.%s#LRID#%s|%s",
            TOKEN_PREFIX, "HomeAutomation", UUID.randomUUID().toString(), templateName);
    }

    /*
    * Extracting template name from list token
    * */
    public String extractTemplateFromListToken(String listToken) {
        final String METHOD = "extractTemplateFromListToken";
        String result = "";

        if (StringUtils.isEmpty(listToken)) {
            logger.loge(METHOD, "Empty ListToken. Returning empty string");
        } else {
            // A token from generateListToken with template "DeviceList" splits into two parts and
            // returns "DeviceList". A name that itself contains a pipe gives three parts and an
            // empty result. A token ending in a pipe drops its trailing empty part in split, which
            // also gives "".
            String[] tokenArray = listToken.split("\\|");
            if (tokenArray.length == 2) {
                result = tokenArray[1];
            }
        }

        return result;
    }

    public boolean sendGloriaDirective(SmartHomeSIMDirective directive) {
        SimClientWrapper simClientWrapper = getSimClientWrapper();

        String directiveId = UUID.randomUUID().toString();
        String eventId = directive.getEventId();

        boolean sentDirective = false;

        // A directive without an event ID gets a generated one. The directive ID is always a new
        // random UUID.
        if (StringUtils.isEmpty(eventId)) {
            eventId = EventIdGenerator.generate();
        }

        logger.logi("sendGloriaDirective", "Connecting to SIM client");
        // Without a connection there is no directive client to route through, so nothing is sent.
        if (!simClientWrapper.connect(directive.getContext())) {
            logger.logwtf("sendGloriaDirective", "Failed to connect to SIM client. Ignoring this request");
        } else if (StringUtils.isEmpty(directive.getPayload())) {
            // The connection is opened before the payload is checked, so the empty-payload branch
            // must disconnect as well. In that branch no route call is made and false is returned.
            logger.logwtf("sendGloriaDirective", "Empty payload detected. Ignoring this request");
            simClientWrapper.disconnect();
        } else {
            sentDirective = simClientWrapper
                .routeProxyWODirectiveSequencing(
                directiveId,
                    eventId, directive.getNameSpace(),
                    directive.getName(),
                    directive.getKeys(),
                    directive.getPayload());

            simClientWrapper.disconnect();
            logger.logi("sendGloriaDirective", "sentDirective: " + sentDirective);
        }

        return sentDirective;
    }

    private SimClientWrapper getSimClientWrapper() {
        return new SimClientWrapper();
    }

    public void initLatencyMetrics(SmartHomeDirectiveContext directiveContext) {
        TimerMetric timerMetric = DirectiveHandlerMetricUtils.startTimerMetric(
                directiveContext.getContext(),
                "SmartHomeDashboard",
                "Latency",
                "MultimodalSmartHomeDirectiveHandler");

        // Reuses the context's existing metadata so values already on it are kept, and creates a
        // new object only when none is set.
        PackageMetaDataInfo metaDataInfo = directiveContext.getPackageMetaDataInfo() != null ?
                directiveContext.getPackageMetaDataInfo() : new PackageMetaDataInfo();
        metaDataInfo.setPackageLatencyTimer(timerMetric);
        directiveContext.setPackageMetaDataInfo(metaDataInfo);
    }

    /**
     * Stops the package timer set by initLatencyMetrics and also the inter-package timer. If the
     * context has no metadata, both steps do nothing.
     */
    public void cleanup(SmartHomeDirectiveContext directiveContext) {
        stopPackageMetrics(directiveContext);
        stopInterPackageMetrics(directiveContext);
    }

    private void stopPackageMetrics(SmartHomeDirectiveContext directiveContext) {
        PackageMetaDataInfo metaDataInfo = directiveContext.getPackageMetaDataInfo();

        if (metaDataInfo != null) {
            metaDataInfo.stopPackageLatencyTimer(directiveContext.getContext());
        }
    }
    private void stopInterPackageMetrics(SmartHomeDirectiveContext directiveContext) {
        PackageMetaDataInfo metaDataInfo = directiveContext.getPackageMetaDataInfo();

        if (metaDataInfo != null) {
            metaDataInfo.stopInterPackageLatencyTimer(directiveContext.getContext());
        }
    }
}
