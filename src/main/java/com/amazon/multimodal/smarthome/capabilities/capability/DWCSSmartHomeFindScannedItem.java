/*
 * Looks up food items for one entity by barcode: the constructor captures the entity id, barcode,
 * context and metrics helper from the request, and executeQuery fills these into the URI pattern
 * and sends a request through the EndpointManager singleton. The anonymous
 * EndpointResponseCallback parses the "results" array into a fresh
 * FindScannedItemSmartHomeResponse and forwards success or failure to the request's own callback.
 * The network timer is started in executeQuery just before the request is sent and stopped in
 * either callback branch, so mTimerMetric is the state shared between the two. An empty id or
 * barcode skips the network call and goes straight to the failure branch.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.FindScannedItemSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.FindScannedItemSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class to interact with Find Scanned Item (Food Item) APIs
 */
public class DWCSSmartHomeFindScannedItem {

    /**
     * Shared by all instances; every log line here is tagged with the class's simple name.
     */
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ", DWCSSmartHomeFindScannedItem.class.getSimpleName());

    /**
     * Appended to "DWCSFindScannedItem" to give the success metric
     * "DWCSFindScannedItem_FoodItemFound" when at least one result comes back.
     */
    private static final String RESULTS_FOUND_METRIC_POSTFIX = "_FoodItemFound";

    /**
     * Gives "DWCSFindScannedItem_FoodItemNotFound"; an empty result list still counts as a
     * success, only under this metric name.
     */
    private static final String RESULTS_NOT_FOUND_METRIC_POSTFIX = "_FoodItemNotFound";

    // DWCS url pattern for Query food information
    private static String dwcsUriPattern = "/api/smarthome/v1/kitchen/endpoints/%s/supportedfood?barcode=%s"
                                            + "&nextToken=1&maxResults=100";

    //JSON tag for response
    private static final String TAG_RESULTS = "results";

    private Context mAppContext;

    /**
     * Read once in the constructor; both this and mFoodBarcode must be non-empty or executeQuery
     * reports failure without calling the endpoint.
     */
    private String mEntityId;

    private String mFoodBarcode;

    private FindScannedItemSmartHomeRequest mRequest;

    /**
     * Built anew inside each callback branch rather than in the constructor, so it holds only the
     * outcome of the latest response.
     */
    private FindScannedItemSmartHomeResponse mResponse;

    /**
     * Assigned only on the valid-input path of executeQuery, and read by both callback branches to
     * close the timing.
     */
    private TimerMetric mTimerMetric;

    private final MetricsHelper mMetricsHelper;


    /**
     * Constructor to create DWCSSmartHomeFindScannedItem class
     *
     * @param request Request object for Smart Home Find Scanned Item
     * @param metricsHelper Helper class to publish metrics
     */
    public DWCSSmartHomeFindScannedItem(FindScannedItemSmartHomeRequest request, MetricsHelper metricsHelper) {
        logger.methodEntry("DWCSSmartHomeFindScannedItem");

        // The request is kept because its callback is where every outcome is finally delivered.
        mRequest = request;
        mAppContext = request.getAppContext();
        mEntityId = request.getRequestedEntityId();
        mFoodBarcode = request.getRequestedFoodBarcode();
        mMetricsHelper = metricsHelper;
    }

    /**
     * Executes a request to get Food Information associated with a food entities.
     */
    public void executeQuery() {
        logger.methodEntry("executeQuery");
        // Fetched before validation because the callback and the send path both run within this
        // method.
        final EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);

        // Callback to handle response from DWCS
        final EndpointResponseCallback<Map<String, Object>> responseCallback =
                new EndpointResponseCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                        // On the empty-input path this runs without executeQuery having started a
                        // timer.
                        MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);

                        mResponse = new FindScannedItemSmartHomeResponse();
                        try {
                            // The "results" value is turned into text and parsed again as a
                            // JSONArray, so a value that is not a JSON array lands in the
                            // JSONException branch.
                            JSONArray successfulResults = new JSONArray(response.get(TAG_RESULTS).toString());
                            mResponse.setFoodResults(successfulResults);

                            // Picks the metric name by count, e.g. 3 results publish
                            // _FoodItemFound and 0 publish _FoodItemNotFound.
                            if (successfulResults.length() > 0) {
                                mMetricsHelper.publishSuccessMetrics(mAppContext,
                                        "DWCSFindScannedItem" + RESULTS_FOUND_METRIC_POSTFIX);
                                logger.logi("executeQuery", "FindScannedItem Success: Items Found");
                            } else {
                                mMetricsHelper.publishSuccessMetrics(mAppContext,
                                        "DWCSFindScannedItem" + RESULTS_NOT_FOUND_METRIC_POSTFIX);
                                logger.logi("executeQuery", "FindScannedItem Success: No Items Found");
                            }

                            // Success is flagged only after the results and metrics are in place,
                            // right before the request callback is told.
                            mResponse.setIsSuccess(true);
                            mRequest.getCallback().onSuccess(mResponse);
                        } catch (JSONException e) {
                            // mResponse already exists at this point, so it is reused for the
                            // failure, but no food results are set on it.
                            logger.loge("executeQuery", "JSONException while parsing result");
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
                            mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSFindScannedItem");
                            mResponse.setIsSuccess(false);
                            mResponse.setErrorInfo(errorInfo);
                            mRequest.getCallback().onFailure(mResponse);
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse response) {
                        logger.loge("executeQuery", "EndpointResponseCallback.onFailure()");
                        MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);

                        ErrorInfo errorInfo;
                        // Keeps the endpoint's own error details when they exist; otherwise a
                        // blank ErrorInfo is sent so the caller never receives a null error.
                        if (response != null && response.getErrorInfo() != null) {
                            errorInfo = response.getErrorInfo();
                            logger.loge("executeQuery", "Failed with ErrorCode: " + errorInfo.getErrorCode().name());
                        } else {
                            errorInfo = new ErrorInfo();
                            logger.loge("executeQuery", "ErrorInfo is null for response");
                        }

                        // Add metrics for every Failure with Find Scanned Item Request
                        mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSFindScannedItem");
                        // A new response is created so no results from an earlier success carry
                        // over into this failure.
                        mResponse = new FindScannedItemSmartHomeResponse();
                        mResponse.setIsSuccess(false);
                        mResponse.setErrorInfo(errorInfo);
                        mRequest.getCallback().onFailure(mResponse);
                    }
                };

        // Verify that information to form URI is valid
        if (mEntityId.isEmpty() || mFoodBarcode.isEmpty()) {
            // Bad input is reported with the JSONEXCEPTION code, the same code used for a parse
            // failure.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse errorResponse = new BaseSmartHomeResponse();
            errorResponse.setErrorInfo(errorInfo);
            errorResponse.setIsSuccess(false);
            // Sent through the shared callback so the failure metric is published and the request
            // callback is notified before executeQuery returns.
            responseCallback.onFailure(errorResponse);

            logger.loge("executeQuery", "Failed to form uri due to invalid entity id or food barcode");
        } else {

            // Started only after validation, so the timer measures real network calls only.
            mTimerMetric = MetricsUtils.startNetworkTimerMetric(
                    mAppContext, "MultiModalSmartHome", "DWCSFindScannedItem");

            // Counts attempted requests, letting failure and success metrics be compared against
            // it.
            mMetricsHelper.publishCountMetrics(mAppContext, "DWCSFindScannedItem");

            // Request results from DWCS endpoint
            final String requestUri = String.format(dwcsUriPattern, mEntityId, mFoodBarcode);
            // Holds the single key, "results", that the success branch reads from the response
            // map.
            Set<String> paramSet = new HashSet<String>();
            paramSet.add(TAG_RESULTS);
            endpointManager.getResponseFromEndpoint(
                    new DWCSEndpoint(requestUri, mAppContext),
                    responseCallback,
                    paramSet,
                    Locale.getDefault());

        }

        // Logged on both the failure and the send path.
        logger.methodExit("executeQuery");
    }
}
