/*
 * Starts a package latency timer, stores it on the event context's PackageMetaDataInfo, and later
 * stops the package and inter-package latency timers at the end of a component's lifecycle. The
 * stop methods come in two overloads, one for SmartHomeEventContext and one for
 * SmartHomeDirectiveContext. Each overload reads the same metadata holder from its context and
 * does nothing when the holder is absent. initLatencyMetrics must run on a context before cleanup
 * for a package timer to exist there. The inter-package timer is never started in this class; it
 * is only stopped.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import com.amazon.multimodal.smarthome.commons.metadata.PackageMetaDataInfo;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerMetricUtils;

public class PresenterDashboardUtils {

    /**
     * Initializes Latency Metrics objects for the SmartHome Package.
     * Should be called as early as possible
     */
    public static void initLatencyMetrics(SmartHomeEventContext context) {
        // The timer starts at this call, so latency is measured from the moment initLatencyMetrics
        // runs rather than from when the metadata is attached.
        TimerMetric packageLatencyTimer = DirectiveHandlerMetricUtils.startTimerMetric(context.getContext(),
                "SmartHomeDashboard", "Latency", "MultimodalSmartHomePresenters");
        // Reuses an existing metadata holder so that values already set on it survive. A new
        // holder is created only when the context has none.
        PackageMetaDataInfo packageMetaDataInfo = (context.getPackageMetaDataInfo() != null)
                ? context.getPackageMetaDataInfo() : new PackageMetaDataInfo();
        packageMetaDataInfo.setPackageLatencyTimer(packageLatencyTimer);
        // Writing the holder back is what makes a newly created one visible to the later stop
        // calls. For an existing holder this is a harmless re-set.
        context.setPackageMetaDataInfo(packageMetaDataInfo);
    }

    /**
     * Performs all required cleanup to get all metrics. To be done at end of components lifecycle.
     */
    public static void cleanup(SmartHomeDirectiveContext directiveContext) {
        // The package timer is stopped before the inter-package timer. Both calls read the same
        // holder from the directive context.
        stopPackageMetrics(directiveContext);
        stopInterPackageMetrics(directiveContext);
    }

    /**
     * Stops all metrics that require starting and stopping like Latency.
     */
    public static void stopPackageMetrics(SmartHomeDirectiveContext directiveContext) {
        PackageMetaDataInfo packageMetaDataInfo = directiveContext.getPackageMetaDataInfo();
        // A null holder means no metrics were attached to this context, so stopping becomes a
        // silent no-op instead of a NullPointerException.
        if (packageMetaDataInfo != null) {
            packageMetaDataInfo.stopPackageLatencyTimer(directiveContext.getContext());

        }
    }

    /**
     * Stops all metrics that require starting and stopping like Latency.
     */
    public static void stopInterPackageMetrics(SmartHomeDirectiveContext directiveContext) {
        PackageMetaDataInfo packageMetaDataInfo = directiveContext.getPackageMetaDataInfo();
        if (packageMetaDataInfo != null) {
            packageMetaDataInfo.stopInterPackageLatencyTimer(directiveContext.getContext());

        }
    }

    /**
     * Performs all required cleanup to get all metrics. To be done at end of components lifecycle.
     */
    public static void cleanup(SmartHomeEventContext context) {
        // Mirrors the directive-context overload, but reads the holder from the event context
        // populated by initLatencyMetrics.
        stopPackageMetrics(context);
        stopInterPackageMetrics(context);
    }

    /**
     * Stops all metrics that require starting and stopping like Latency.
     */
    public static void stopPackageMetrics(SmartHomeEventContext context) {
        PackageMetaDataInfo packageMetaDataInfo = context.getPackageMetaDataInfo();
        if (packageMetaDataInfo != null) {
            // Passes the Android context through to the holder, which performs the actual stop of
            // the timer it owns.
            packageMetaDataInfo.stopPackageLatencyTimer(context.getContext());
        }
    }

    /**
     * Stops all metrics that require starting and stopping like Latency.
     */
    public static void stopInterPackageMetrics(SmartHomeEventContext context) {
        PackageMetaDataInfo packageMetaDataInfo = context.getPackageMetaDataInfo();
        if (packageMetaDataInfo != null) {
            // Stops the inter-package timer when a holder exists; as with every stop here, nothing
            // happens when the holder is null.
            packageMetaDataInfo.stopInterPackageLatencyTimer(context.getContext());
        }
    }

}
