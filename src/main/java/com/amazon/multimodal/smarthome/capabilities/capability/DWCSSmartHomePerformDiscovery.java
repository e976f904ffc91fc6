/*
 * Asks the discovery endpoint to start device discovery and reports the outcome through the
 * request's callback. executeQuery creates the response callback, starts a network timer,
 * publishes a count metric, records mStartTime and posts to the endpoint through EndpointManager.
 * Both handlers stop the timer, publish metrics and build a fresh DiscoverySmartHomeResponse
 * stamped with mStartTime. The endpoint's result map is never read.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.DiscoverySmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.DiscoverySmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.Map;

/**
 * Invokes the PerformDiscovery operation.
 *
 */

public class DWCSSmartHomePerformDiscovery {

    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", DWCSSmartHomePerformDiscovery.class.getSimpleName());

    private static final String dwcsUri = "/api/phoenix/discovery";

    /**
     * Package-private fields shared with the anonymous callback; mResponse is rebuilt in each
     * handler rather than in the constructor.
     */
    DiscoverySmartHomeRequest mRequest;
    DiscoverySmartHomeResponse mResponse;
    /**
     * Wall-clock milliseconds set just before the post; both handlers copy it into the response,
     * and onSuccess logs endTime minus it.
     */
    long mStartTime;

    // The metric that records latency of perform discovery query.
    private TimerMetric mTimerMetric;

    private final  MetricsHelper mMetricsHelper;

    private Context mAppContext;

    /**
     * Constructor for Perform discovery Capability
     * @param request
     */
    public DWCSSmartHomePerformDiscovery(BaseSmartHomeRequest request, MetricsHelper metricsHelper) {
        // The cast requires a DiscoverySmartHomeRequest; any other request type throws
        // ClassCastException here.
        mRequest = (DiscoverySmartHomeRequest) request;
        mAppContext = request.getAppContext();
        mMetricsHelper = metricsHelper;
    }

    /**
     * executes the event query and do "onSuccess" or "onFailure" callbacks
     */
    public void executeQuery() {

        EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);

        final EndpointResponseCallback<Map<String, String>> responseCallback = new EndpointResponseCallback<Map<String, String>>() {

            @Override
            /**
             * PerformDiscovery Success Handler.
             */
            public void onSuccess(Map<String, String> response) {

                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);

                // Success carries no parsed data: the response map is ignored, and only isSuccess
                // and the start time reach the caller.
                mMetricsHelper.publishSuccessMetrics(mAppContext, "DWCSPerformDiscovery");
                // Example: a start at 1000 ms and an end at 1450 ms logs a discovery time of 450.
                long endTime = System.currentTimeMillis();
                logger.logd("executeQuery", "Discovery time: " + (endTime - mStartTime));

                mResponse = new DiscoverySmartHomeResponse();
                mResponse.setIsSuccess(true);
                mResponse.setRequestStartTime(mStartTime);

                mRequest.getCallback()
                        .onSuccess(mResponse);

            }

            @Override
            /**
             * PerformDiscovery Failure Handler.
             */
            public void onFailure(BaseSmartHomeResponse response) {

                logger.logd("executeQuery", "Discovery failed");

                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);

                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSPerformDiscovery");

                mResponse = new DiscoverySmartHomeResponse();
                mResponse.setIsSuccess(false);
                mResponse.setRequestStartTime(mStartTime);
                // Error info comes straight from the endpoint's failure response, and its code
                // names the suffixed metric below.
                mResponse.setErrorInfo(response.getErrorInfo());

                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSPerformDiscovery" + "_" + mResponse.getErrorInfo().getErrorCode().name());
                mRequest.getCallback()
                        .onFailure(mResponse);
            }
        };

        mTimerMetric =  MetricsUtils.startNetworkTimerMetric(mAppContext, "MultiModalSmartHome",
                "DWCSPerformDiscovery");

        mMetricsHelper.publishCountMetrics(mAppContext, "DWCSPerformDiscovery");
        // Set after the timer starts but before the post, so the handlers, which read it later,
        // see this request's start time.
        mStartTime = System.currentTimeMillis();
        logger.logd("executeQuery", "Starting discovery request at: " + mStartTime);
        // Posts with null for the last two arguments; the outcome reaches the caller only through
        // responseCallback.
        endpointManager.postPayloadToEndpoint(new DWCSEndpoint(dwcsUri, mAppContext), responseCallback, null, null);
    }
}
