/*
 * Routes each incoming smart-home directive context to the first registered renderer that accepts
 * it, builds a Gloria model and directive payload from that renderer, and sends the payload as a
 * SIM directive carrying interaction and metric keys. One lazily created instance holds the
 * ordered renderer list. Control runs from handleDirectiveContext through sendDirective and
 * __sendDirective to sendGloriaDirective. List directives with a navigation ID are also stored in
 * a per-context directive cache keyed by that ID. showListFromCache later replays them with a
 * refreshed SIP invocation timestamp, and getListTokenFromCachedDirective reads the list token
 * from the "GET_ENTITIES_MRU" entry.
 */
package com.amazon.multimodal.smarthome.gloria.directive;

import android.content.Context;

import com.amazon.multimodal.gloria.directive.BaseGloriaDirective;
import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.commons.utils.VersionInfo;
import com.amazon.multimodal.smarthome.gloria.directive.cache.DirectiveCacheManager;
import com.amazon.multimodal.smarthome.gloria.directive.constants.EventIdGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.context.DirectiveContextMetaData;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.directive.SmartHomeSIMDirective;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.GloriaRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.OvenDetailRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.SIPListRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.SIPNavigateRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookErrorRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookOptionsCookingModeRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookOptionsFoodQuantityRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookOptionsNumberPadRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookOptionsRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ScanToCookRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.StatefulLightGloriaDetailRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.StatelessLightGloriaDetailRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.ThermostatDetailRenderer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelper;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerMetricUtils;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A directive handler manager that keeps track of all the renderers,
 * decides which renderer to use for a given directive context
 * and handles the rendering.
 */
public class SmartHomeGloriaDirectiveManager {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ",
            SmartHomeGloriaDirectiveManager.class.getSimpleName());

    /**
     * Joins the program name and the app version with an underscore, so "MultimodalSmartHome" and
     * version v give "MultimodalSmartHome_v".
     */
    private static final String METRIC_PROGRAM_NAME_FORMAT = "%s_%s";
    /**
     * When true, sendGloriaDirective writes each payload to app-private storage before sending it.
     */
    private static final boolean WRITE_DIRECTIVE_TO_FILE = false;

    /**
     * These three keys form the path updateSipInvocationTimeStamp walks: listPage, then
     * listItems[0], then listItemPayload.
     */
    private static final String LIST_PAGE = "listPage";
    private static final String LIST_ITEMS = "listItems";
    private static final String LIST_ITEM_PAYLOAD = "listItemPayload";

    /**
     * Key read from the cached "GET_ENTITIES_MRU" payload by getListTokenFromCachedDirective.
     */
    public static final String TAG_GLORIA_LIST_TOKEN = "listToken";

    /**
     * Key written into the first list item's payload when a cached list is replayed.
     */
    private static final String SIP_INVOCATION_TIMESTAMP = "sipInvocationTimestamp";

    /**
     * Searched in insertion order and the first renderer whose canRender accepts a context wins,
     * so reordering the constructor's adds can change which renderer handles a context that
     * several accept.
     */
    private List<GloriaRenderer> mGloriaRenderers;

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static SmartHomeGloriaDirectiveManager mInstance;

    /**
     * Shared helper used here to start latency metrics, clean up contexts and deliver directives.
     */
    private static DirectiveHandlerUtils directiveHandlerUtils = DirectiveHandlerUtils.getInstance();

    /**
     * Gives the SIM directive name for each directive type; a type with no entry yields a null
     * name.
     */
    private static final Map<GloriaDirectiveType, String> mMapDirectiveTypeToTypeName = new HashMap<GloriaDirectiveType, String>() {
        {
            put(GloriaDirectiveType.LIST_DIRECTIVE, "RenderList");
            put(GloriaDirectiveType.DETAIL_DIRECTIVE, "RenderDetail");
            put(GloriaDirectiveType.NAVIGATE_DIRECTIVE, "Navigate");
        }
    };

    /**
     * Synchronized so that concurrent first calls still create only one manager and one renderer
     * list.
     */
    public static synchronized SmartHomeGloriaDirectiveManager getInstance() {
        if (mInstance == null) {
            mInstance = new SmartHomeGloriaDirectiveManager();
        }
        return mInstance;
    }

    /**
     * Private so instances come only from getInstance; fills the renderer list once, in the order
     * that decides matching priority.
     */
    private SmartHomeGloriaDirectiveManager() {
        mGloriaRenderers = new ArrayList<>();
        mGloriaRenderers.add(new StatefulLightGloriaDetailRenderer());
        mGloriaRenderers.add(new SIPListRenderer());
        mGloriaRenderers.add(new SIPNavigateRenderer());
        mGloriaRenderers.add(new StatelessLightGloriaDetailRenderer());
        mGloriaRenderers.add(new ThermostatDetailRenderer());

        // A single helper instance is shared by all seven scan-to-cook and oven renderers below.
        RendererHelperInterface rendererHelper = new RendererHelper();
        mGloriaRenderers.add(new ScanToCookRenderer(rendererHelper));
        mGloriaRenderers.add(new OvenDetailRenderer(rendererHelper));
        mGloriaRenderers.add(new ScanToCookErrorRenderer(rendererHelper));
        mGloriaRenderers.add(new ScanToCookOptionsRenderer(rendererHelper));
        mGloriaRenderers.add(new ScanToCookOptionsCookingModeRenderer(rendererHelper));
        mGloriaRenderers.add(new ScanToCookOptionsFoodQuantityRenderer(rendererHelper));
        mGloriaRenderers.add(new ScanToCookOptionsNumberPadRenderer(rendererHelper));
    }

    /**
     * Returns true at the first renderer that accepts the context; the token is logged only when
     * none does.
     */
    public boolean canRender(SmartHomeDirectiveContext directiveContext) {
        for (GloriaRenderer gloriaRenderer : mGloriaRenderers) {
            if (gloriaRenderer.canRender(directiveContext)) {
                logger.logi("canRender", "Manager found a matching handler");
                return true;
            }
        }

        logger.logw("canRender", "canRender: Manager cannot find a matching handler for "+ directiveContext.getToken());
        return false;
    }

    /**
     * Sends the Directive based on the DirectiveContext to Gloria
     *
     * @param directiveContext contains the information of the received directive
     */
    private boolean sendDirective(SmartHomeDirectiveContext directiveContext) {
        // Checking first means latency metrics are started only for supported contexts; the loop
        // then repeats the same search, so the same first-matching renderer is chosen.
        if (canRender(directiveContext)) {
            directiveHandlerUtils.initLatencyMetrics(directiveContext);
            for (GloriaRenderer gloriaRenderer : mGloriaRenderers) {
                if (gloriaRenderer.canRender(directiveContext)) {
                    logger.logi("sendDirective", "canRender: Manager found a matching handler");
                    return __sendDirective(gloriaRenderer, directiveContext);
                }
            }
            // Reached only if no renderer accepts on this second pass; cleanup is called because
            // latency metrics were already initialised for this context.
            logger.logwtf("sendDirective", "No appropriate renderer to handle DirectiveContext");
            directiveHandlerUtils.cleanup(directiveContext);

        } else {
            // Unsupported contexts return false without starting metrics or calling cleanup.
            logger.logwtf("sendDirective", "Unsupported Directive Provided. Ignoring");
        }
        return false;
    }

    /**
     * Builds the model, picks a directive generator by type, times payload building, then hands
     * the payload on. Returns false after cleanup if the model or the generator is null. Returns
     * true once sendGloriaDirective has been called, whatever happens inside it.
     */
    private boolean __sendDirective(GloriaRenderer gloriaRenderer, SmartHomeDirectiveContext directiveContext) {
        logger.logw("__sendDirective", "__sendDirective: ");
        GloriaModel gloriaModel;
        gloriaModel =  gloriaRenderer.createModel(directiveContext);
        if (gloriaModel == null) {
            logger.logwtf("__sendDirective", "Failed to generate Gloria Data Model. Ignoring this request");
            directiveHandlerUtils.cleanup(directiveContext);
            return false;
        }

        // Create Gloria Directive based on Directive Type
        BaseGloriaDirective directive = GloriaDirectiveGeneratorFactory.Create(directiveContext.getContext(),
                                                                            directiveContext.getDirectiveType());
        if (directive == null) {
            logger.logwtf("__sendDirective", "Invalid Directive Type provided. Ignoring request");
            directiveHandlerUtils.cleanup(directiveContext);
            return false;
        }

        // The timer spans only payload creation, not model building or sending.
        TimerMetric timerMetric = DirectiveHandlerMetricUtils.startTimerMetric(directiveContext.getContext(),
                                                    "SmartHomeDashboard", "Latency", "DirectiveHandlerFormDirective");
        String directivePayload = createDirectivePayload(directive, gloriaModel);
        MetricsUtils.stopTimerMetric(directiveContext.getContext(), timerMetric);

        sendGloriaDirective(directiveContext, directivePayload);

        return true;
    }

    /**
     * Protected so a subclass can replace payload building.
     */
    protected String createDirectivePayload(BaseGloriaDirective directive, GloriaModel gloriaModel) {
        return directive.buildDirective(gloriaModel);
    }

    /**
     * A null context returns without sending or caching. Interaction and SIP keys are filled only
     * when metadata is present; otherwise an unfilled DirectiveKeys is serialised. Update-cache
     * directives are not sent and not cleaned up here, but they still reach the caching step.
     */
    protected void sendGloriaDirective(SmartHomeDirectiveContext directiveContext, String directivePayload) {
        if (directiveContext == null) {
            logger.logwtf("SendDirectiveAsyncTask: onPostExecute", "DirectiveContext is null, doing nothing");
            return;
        }

        if (WRITE_DIRECTIVE_TO_FILE) {
            // write Directive to internal storage
            writeToFile(directivePayload, directiveContext.getContext());
        }

        // Send Gloria Directive
        DirectiveContextMetaData directiveContextMetaData = directiveContext.getDirectiveContextMetaData();
        SmartHomeSIMDirective.DirectiveKeys directiveKeys = new SmartHomeSIMDirective.DirectiveKeys();

        // Both labels are the source info plus a suffix, so a source of S gives
        // "S_MultimodalSmartHome"; the two timestamps come from separate metadata fields.
        if(directiveContextMetaData != null) {
            directiveKeys.setInteractionLabel(directiveContextMetaData.getSourceInfo() + "_MultimodalSmartHome")
                    .setInteractionTimeStamp(directiveContextMetaData.getEventTime())
                    .setSipInvocationLabel(directiveContextMetaData.getSourceInfo() + "_MultimodalSmartHome")
                    .setSipInvocationTimeStamp(directiveContextMetaData.getSipInvocationEventTime())
                    .setMetricProgramName(getMetricProgramName(directiveContext.getContext()));
        }
        String SIMDirectiveKeys = directiveKeys.toString();

        // Only non-update directives are sent and then cleaned up, so cleanup always follows the
        // send call.
        if (!directiveContext.isUpdateCacheDirective()) {
            SmartHomeSIMDirective smartHomeSimDirective =
                    new SmartHomeSIMDirective(directiveContext.getContext(),
                            mMapDirectiveTypeToTypeName.get(directiveContext.getDirectiveType()),
                            "ListRenderer",
                            directivePayload, SIMDirectiveKeys, directiveContext.getEventId());
            sendGloriaEvent(smartHomeSimDirective);
            directiveHandlerUtils.cleanup(directiveContext);
        }

        // if there is navigation ID, save directive payload in cache
        logger.logi("SendDirectiveAsyncTask: onPostExecute", "mDirectiveContext.getNavigationId() "+directiveContext.getNavigationId());
        // Only list directives with a non-empty navigation ID are cached. The payload is stored as
        // built, and showListFromCache overwrites the SIP timestamp when it replays it.
        if (GloriaDirectiveType.LIST_DIRECTIVE.equals(directiveContext.getDirectiveType()) && StringUtils.isNotEmpty(directiveContext.getNavigationId())) {
            saveDirectiveToCache(directiveContext.getContext(), directiveContext.getNavigationId(), directivePayload);
        }
    }

    protected  String getMetricProgramName(Context context) {
        return String.format(METRIC_PROGRAM_NAME_FORMAT, "MultimodalSmartHome",
                VersionInfo.getInstance(context).getVersion());
    }

    /**
     * Delegates delivery to DirectiveHandlerUtils; protected so a subclass can intercept outgoing
     * directives.
     */
    protected void sendGloriaEvent(SmartHomeSIMDirective mSmartHomeSimDirective) {
        final DirectiveHandlerUtils directiveHandlerUtils = DirectiveHandlerUtils.getInstance();
        directiveHandlerUtils.sendGloriaDirective(mSmartHomeSimDirective);
    }

    /**
     * The suffix is Math.random()*10+1 truncated, giving 1 to 10. For example 0.37 gives 4.7, then
     * 4, so the name is "listDirective.txt-4". At most ten files exist, and a new write replaces
     * whichever one shares its number. IOException is only logged.
     */
    private static void writeToFile(final String data, final Context context) {
        try {
            int rand = (int) ((Math.random() * 10) + 1);
            logger.logd("writeToFile", "Data size:" + data.length());
            String fileName = String.format("%s-%s", "listDirective.txt", rand);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(data);
            } finally {
                outputStreamWriter.close();
            }
        } catch (IOException e) {
            logger.loge("Exception", "File write failed: " + e.toString());
        }
    }

    // Public API to handle a received directive
    public void handleDirectiveContext(SmartHomeDirectiveContext directiveContext) {
        // The boolean result of sendDirective is dropped, so callers cannot tell whether a
        // directive was sent.
        sendDirective(directiveContext);

    }

    /**
     * Returns false when nothing is cached for the ID or the stored payload is empty. Otherwise it
     * sends the payload as a RenderList directive with a newly generated event ID and returns
     * true. Unlike sendGloriaDirective, the keys carry no SIP label or timestamp; the timestamp
     * goes inside the payload instead.
     */
    public boolean showListFromCache(Context context, String navigationId, long eventTime, String eventInfo) {
        DirectiveCacheManager directiveCacheManager = DirectiveCacheManager.getInstance(context);

        if (!directiveCacheManager.isDirectiveCached(navigationId)) {
            logger.logi("showListFromCache", "Valid cache not available for navigationId: "+navigationId);
            return false;
        }

        String directivePayload = directiveCacheManager.get(navigationId);
        // The timestamp is refreshed before the emptiness check. On a JSON error the input comes
        // back unchanged, so the check still sees the original payload.
        directivePayload = updateSipInvocationTimeStamp(directivePayload, eventTime);

        if (StringUtils.isEmpty(directivePayload)) {
            logger.loge("showListFromCache", "Directive payload from cache is empty or null for navigationId: "+navigationId);
            return false;
        }

        // Send cached Launch Dashboard Directive
        SmartHomeSIMDirective.DirectiveKeys directiveKeys = new SmartHomeSIMDirective.DirectiveKeys();
        directiveKeys.setInteractionLabel(eventInfo + "_MultimodalSmartHome")
                          .setInteractionTimeStamp(eventTime)
                          .setMetricProgramName(getMetricProgramName(context));
        String SIMDirectiveKeys = directiveKeys.toString();

        SmartHomeSIMDirective smartHomeSimDirective =
                new SmartHomeSIMDirective(context, mMapDirectiveTypeToTypeName.get(GloriaDirectiveType.LIST_DIRECTIVE),
                        "ListRenderer", directivePayload, SIMDirectiveKeys, EventIdGenerator.generate());

        logger.logi("showListFromCache", "Sending cached Launch Dashboard Directive");
        DirectiveHandlerUtils.getInstance().sendGloriaDirective(smartHomeSimDirective);
        return true;
    }

    /**
     * Package-private. Sets sipInvocationTimestamp in the first list item's payload only and
     * returns the re-serialised JSON. For example
     * {"listPage":{"listItems":[{"listItemPayload":{}}]}} with eventTime 1000 gains
     * "sipInvocationTimestamp":1000 inside listItemPayload. If a key is missing or the text is not
     * JSON, org.json throws JSONException, which is caught, and the original string is returned.
     */
    String updateSipInvocationTimeStamp(String directivePayload, long eventTime) {
        String updatedDirectivePayload = directivePayload;
        try {
            JSONObject listPayload = new JSONObject(directivePayload);
            JSONObject listPage = listPayload.getJSONObject(LIST_PAGE);

            if (listPage == null) {
                return updatedDirectivePayload;
            }

            JSONArray listItems = listPage.getJSONArray(LIST_ITEMS);

            // An empty listItems array leaves the payload untouched, since there is no first item
            // to update.
            if (listItems == null || listItems.length() <= 0) {
                return updatedDirectivePayload;
            }

            JSONObject listItem = listItems.getJSONObject(0);
            JSONObject listItemPayload = listItem.getJSONObject(LIST_ITEM_PAYLOAD);

            if (listItemPayload != null) {
                listItemPayload.put(SIP_INVOCATION_TIMESTAMP, eventTime);
                updatedDirectivePayload = listPayload.toString();
            }
        } catch (JSONException e) {
            logger.loge("updateSipInvocationTimeStamp", "Failed to parse JSON Object from directive payload: "+e);
        }

        return updatedDirectivePayload;
    }

    /**
     * A failed put is only logged; the directive has still been sent, and a later
     * showListFromCache for this ID will return false.
     */
    protected void saveDirectiveToCache(Context context, String navigationId, String directivePayload) {
        logger.logi("saveDirectiveToCache", "Save directive payload to cache for navigation ID: "+navigationId);
        DirectiveCacheManager directiveCacheManager = DirectiveCacheManager.getInstance(context);

        if (!directiveCacheManager.put(navigationId, directivePayload)) {
            logger.loge("saveDirectiveToCache", "Cannot save directive payload to cache for navigation ID: "+navigationId);
        }
    }

    /**
     * Removes the entry keyed by the context's navigation ID and returns the cache manager's
     * result.
     */
    public boolean removeFromCache(SmartHomeDirectiveContext directiveContext) {
        DirectiveCacheManager directiveCacheManager = DirectiveCacheManager.getInstance(directiveContext.getContext());
        return directiveCacheManager.remove(directiveContext.getNavigationId());
    }

    /**
     * Returns "" when no "GET_ENTITIES_MRU" entry is cached or its payload is not valid JSON.
     * optString also gives "" when the listToken key is absent, so callers cannot tell these cases
     * apart.
     */
    public String getListTokenFromCachedDirective(Context context) {
        String methodName = "getListTokenFromCachedDirective";
        DirectiveCacheManager directiveCacheManager = DirectiveCacheManager.getInstance(context);

        if (!directiveCacheManager.isDirectiveCached("GET_ENTITIES_MRU")) {
            return "";
        }

        String directivePayload = directiveCacheManager.get("GET_ENTITIES_MRU");
        final JSONObject directiveJSON;
        try {
            directiveJSON = new JSONObject(directivePayload);
            return directiveJSON.optString(TAG_GLORIA_LIST_TOKEN);
        } catch (JSONException e) {
            logger.loge(methodName, "Cannot parse JSON "+directivePayload);
            return "";
        }
    }

}
