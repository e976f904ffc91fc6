/*
 * Fetches the account's routines, turns each returned map into a Routine and passes the list
 * through the request's filters before returning it. executeQuery names the wanted fields in
 * paramSet, starts count and timer metrics and asks EndpointManager for the endpoint's response
 * with an anonymous callback. When the endpoint answers, that callback parses the payload with
 * extractRoutinesListFromPayload, chains the filters and completes the request's callback. A null
 * payload is rerouted to the failure branch, so every endpoint response ends in one onSuccess or
 * onFailure call to the caller. The start time, timer and response object live in fields shared
 * between executeQuery and the callback.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.os.SystemClock;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.Routine;
import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListRoutinesRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListRoutinesResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * This class takes in BaseRequest object and asks the Endpoint manager class to fetch the routines
 * of the account, which are converted into Routine objects, filtered by the request's filters and
 * returned in a ListRoutinesResponse.
 */
public class DWCSRoutinesList {

    /**
     * Relative path passed to a new DWCSEndpoint when the routines are requested.
     */
    private static String dwcsUri = "/api/behaviors/routines";
    /**
     * Keys read from each routine map. All but PARAM_TYPE are also sent as requested parameters;
     * type is read from each object inside the actions array instead.
     */
    private static final String PARAM_NAME = "name";
    private static final String PARAM_DESCRIPTION = "description";
    private static final String PARAM_AUTOMATION_ID = "id";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_ACTIONS = "actions";

    private static final SHLogger logger = new SHLogger(
            "SMARTHOMECAPABILITIES: ",
            DWCSRoutinesList.class.getSimpleName());
    /**
     * Requested field names; because it is a set, calling executeQuery again adds no duplicates.
     */
    private final Set<String> paramSet = new HashSet<>();
    private ListRoutinesResponse mResponse = new ListRoutinesResponse();
    private ListRoutinesRequest mRequest;
    private long mStartTime;
    private TimerMetric mTimerMetric;
    /**
     * Parsed, unfiltered routines from the latest successful response; only a filtered copy goes
     * into the response.
     */
    private List<? extends BaseSmartHomeEntity> mRoutines;
    private MetricsHelper mMetricsHelper;

    public DWCSRoutinesList(BaseSmartHomeRequest request, MetricsHelper metricsHelper) {
        // The cast assumes a ListRoutinesRequest; any other request subtype throws
        // ClassCastException here.
        mRequest = (ListRoutinesRequest) request;
        mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {
        logger.methodEntry("executeQuery");
        EndpointManager endpointManager = EndpointManager.getInstance(mRequest.getAppContext());

        EndpointResponseCallback<List<Map<String, String>>> responseCallback = new EndpointResponseCallback<List<Map<String, String>>>() {
            @Override
            public void onSuccess(List<Map<String, String>> payload) {
                // A null payload is not treated as an empty account; it takes the failure branch
                // below.
                if (payload != null) {
                    logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                    MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);
                    // Parsing never throws. A malformed entry is skipped, so the count logged below
                    // can be lower than the payload size.
                    mRoutines = extractRoutinesListFromPayload(payload);
                    long endTime = SystemClock.uptimeMillis();
                    logger.logd("executeQuery", "List Routines time:" + (endTime - mStartTime));
                    // Working copy, so applying filters never changes mRoutines.
                    List<BaseSmartHomeEntity> filteredRoutines = new ArrayList<>();
                    filteredRoutines.addAll(mRoutines);
                    logger.logi("executeQuery", "Routines count in account:" + mRoutines.size());
                    // Apply each filter of the request in turn to the remaining routines
                    if (mRequest.getFilters() != null && !mRequest.getFilters().isEmpty()) {
                        List<Filter> filters = mRequest.getFilters();
                        // Filters run in list order and each sees only the survivors of the one
                        // before. For example, 10 routines, a filter keeping 6, then one keeping 4
                        // of those, leaves 4.
                        for (Filter filter : filters) {
                            // The copy is needed because filteredRoutines is cleared before the
                            // filter's result is added; without it the filter's input would be
                            // emptied, including when a filter returns its input list.
                            List<BaseSmartHomeEntity> oldRoutineFilteredList = new ArrayList<>();
                            oldRoutineFilteredList.addAll(filteredRoutines);
                            filteredRoutines.clear();
                            filteredRoutines.addAll(filter.filter(oldRoutineFilteredList));
                        }
                    }
                    logger.logi("executeQuery", "Enabled routines in account:" + filteredRoutines.size());
                    mResponse.setRoutines(filteredRoutines);
                    mResponse.setIsSuccess(true);
                    mRequest.getCallback().onSuccess(mResponse);
                } else {
                    logger.loge("executeQuery", "Received NULL response while fetching Routines");
                    // Reuses the failure branch with mResponse itself; if it has no ErrorInfo yet,
                    // the empty fallback is set.
                    onFailure(mResponse);
                }
            }

            @Override
            public void onFailure(BaseSmartHomeResponse response) {
                logger.loge("executeQuery", "EndpointResponseCallback.onFailure()");
                // Stopped in both branches, so the network timer always ends whichever way the
                // response goes.
                MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);
                long endTime = SystemClock.uptimeMillis();
                logger.logd("executeQuery", "List Routines time:" + (endTime - mStartTime));
                if (response != null && response.getErrorInfo() != null) {
                    mResponse.setErrorInfo(response.getErrorInfo());
                } else {
                    mResponse.setErrorInfo(new ErrorInfo());
                    logger.logwtf("executeQuery", "ErrorInfo is null for response");
                }
                mResponse.setIsSuccess(false);
                mRequest.getCallback().onFailure(mResponse);
            }
        };
        // uptimeMillis is used for both ends, so the logged duration does not shift with
        // wall-clock changes.
        mStartTime = SystemClock.uptimeMillis();
        paramSet.add(PARAM_NAME);
        paramSet.add(PARAM_DESCRIPTION);
        paramSet.add(PARAM_AUTOMATION_ID);
        paramSet.add(PARAM_STATUS);
        paramSet.add(PARAM_ACTIONS);
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mRequest.getAppContext(),
                "MultiModalSmartHome", "DWCSListRoutines");
        mMetricsHelper.publishCountMetrics(mRequest.getAppContext(), "DWCSListRoutines");
        // The callback type expects one string map per routine, keyed by the requested parameter
        // names.
        endpointManager.getResponseFromEndpoint(new DWCSEndpoint(dwcsUri, mRequest.getAppContext()), responseCallback, paramSet, Locale.getDefault());
        logger.methodExit("executeQuery");
    }

    /**
     * Builds one Routine per map by copying name, status, description and id. The actions text
     * becomes an array of each action's type; for example, actions holding two objects typed A and
     * B give the type array {A, B}.
     */
    private List<Routine> extractRoutinesListFromPayload(List<Map<String, String>> payload) {
        logger.methodEntry("extractRoutinesListFromPayload");

        List<Routine> routines = new ArrayList<>();
        for (Map<String, String> each_payload : payload) {
            try {
                Routine routine = new Routine();
                routine.setName(each_payload.get(PARAM_NAME));
                routine.setStatus(each_payload.get(PARAM_STATUS));
                routine.setDescription(each_payload.get(PARAM_DESCRIPTION));
                routine.setAutomationId(each_payload.get(PARAM_AUTOMATION_ID));
                // The payload maps hold only strings, so the actions value arrives as JSON array
                // text and is parsed here.
                JSONArray jsonArray = new JSONArray(each_payload.get(PARAM_ACTIONS));
                String[] typeOfRoutines = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    typeOfRoutines[i] = jsonArray.getJSONObject(i).getString(PARAM_TYPE);
                }
                routine.setType(typeOfRoutines);
                // A routine is added only after its actions parsed, so a failure never leaves a
                // half-filled routine in the list.
                routines.add(routine);
                logger.logd("extractRoutinesListFromPayload", "Added a routine. " + routine.toString());
            } catch (Exception e) {
                // Any exception, not only a JSON error, skips that routine; the others are still
                // read.
                logger.logwtf("extractRoutinesListFromPayload", "Failed to parse routines model : " + e);
            }
        }

        return routines;
    }
}
