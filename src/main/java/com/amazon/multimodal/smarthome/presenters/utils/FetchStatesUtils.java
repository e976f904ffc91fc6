/*
 * Starts device-state fetches off the calling thread. fetch and preFetchStatesForRecents each post
 * a Runnable through CommonUtils.runOnBGThread, and both end in handleFetchStateEventContext. That
 * method attaches a FetchEntityStateNotifier to the event context and passes the context to the
 * PresenterOperationsProvider singleton. The pre-fetch path may first fill the event's data with
 * recently used entity ids read from a cache. getVersionedMetricProgramName stands apart and only
 * formats a metric name.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;
import com.amazon.multimodal.smarthome.commons.utils.VersionInfo;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.notifiers.FetchEntityStateNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterOperationsProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility class to fetch states of the devices.
 */
public class FetchStatesUtils {
    private static final SHLogger logger =
            new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", FetchStatesUtils.class.getSimpleName());
    private static final String METRIC_PROGRAM_NAME_WITH_VERSION_FORMAT = "%s_%s";

    /**
        * Fetch the states of devices
        * @param eventContext the context of the fetch request
     */
    public static void fetch(final SmartHomeEventContext eventContext) {
        // Returns at once, and the event context is read later on the background thread, so
        // changes the caller makes in the meantime may be seen.
        CommonUtils.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                logger.logi("fetch", "runOnBGThread() to fetch states of devices");
                handleFetchStateEventContext(eventContext);
            }
        });
    }

    /**
     * Get the program name for metrics
     * @param context Application Context
     * @return Metric program name
     */
    public static String getVersionedMetricProgramName(Context context) {
        // Joins the fixed name and the app version with an underscore; for example, version 1.2
        // gives "sh_dashboard_interactivity_1.2".
        return String.format(METRIC_PROGRAM_NAME_WITH_VERSION_FORMAT,
                "sh_dashboard_interactivity",
                VersionInfo.getInstance(context).getVersion());
    }

    /**
     * Fetch states for recently used entites for Alexa Dashboard
     *
     * @param eventContext the context of the fetch request
     * @param isFromCache  True is the states need to be fetched from the cache, otherwise it will fetch
     *                     all device states (which will be pre-fetched cache)
     */
    public static void preFetchStatesForRecents(final SmartHomeEventContext eventContext, final boolean isFromCache) {
        CommonUtils.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                // Weblab setup runs on every pre-fetch, before either branch reads any state.
                WeblabUtil.initWeblab(eventContext.getContext(), null, false);
                if (isFromCache) {
                    JSONArray mruEntityIds = SmartHomeEntityUtils.getMRUEntityIdsFromCache(eventContext.getContext());
                    List<String> recentEntityIds = new ArrayList<>();
                    // If reading an id fails, the loop stops and the ids read so far are still
                    // used.
                    try {
                        for (int i = 0; i < mruEntityIds.length(); i++) {
                            recentEntityIds.add(mruEntityIds.getString(i));
                        }
                    } catch (JSONException e) {
                        logger.loge("preFetchStatesForRecents", "JSONException while getting entity ids");
                    }
                    eventContext.setData(recentEntityIds);
                    // The ids are stored on the context even when the fetch is skipped. The fetch
                    // runs only if the cache held at least one id and the list token is non-empty.
                    if (mruEntityIds.length() > 0 && !StringUtils.isEmpty(eventContext.getListToken())) {
                        handleFetchStateEventContext(eventContext);
                    }
                } else {
                    // Without the cache, the context is dispatched unchanged, and no ids are set
                    // here.
                    handleFetchStateEventContext(eventContext);
                }
            }
        });
    }

    private static void handleFetchStateEventContext(SmartHomeEventContext eventContext) {
        Context context = eventContext.getContext();
        // The returned instance is discarded, so this line has effect only through getInstance
        // itself.
        SmartHomePresenterOperationsProvider.getInstance(context);
        // The notifier is set before dispatch so that the fetch results reach it.
        eventContext.setOperationNotifier(new FetchEntityStateNotifier());
        PresenterOperationsProvider presenterOperationsProvider =
                PresenterOperationsProvider.getInstance(context);
        presenterOperationsProvider.handleEventContext(eventContext);
    }
}
