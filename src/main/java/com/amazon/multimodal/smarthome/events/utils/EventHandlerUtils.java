/*
 * Turns the JSON events the smart home event handler receives into SmartHomeEventContext objects,
 * and supplies the helpers around that flow. Three builders cover list events, detail events and
 * directive payloads parsed with Jackson. List events also get timing metadata, whose
 * interactivity time depends on event type and source. initLatencyMetrics starts latency timers
 * and stores them in a PackageMetaDataInfo on the context; the stop methods later read them back
 * from the same context, so initLatencyMetrics must run first for the stops to do anything. The
 * remaining helpers read device resources and UI mode, build list tokens and FetchState payloads,
 * register the notification channel and send the local event broadcast.
 */
package com.amazon.multimodal.smarthome.events.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metadata.PackageMetaDataInfo;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.context.EventContextMetaData;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.R;
import com.amazon.multimodal.smarthome.events.constants.HandlerRequest;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.utils.FetchStatesUtils;
import com.amazon.multimodal.smarthome.presenters.utils.TimeoutController;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventHandlerUtils {
    /**
     * Shared by every static method here; each log call passes the calling method's name as its
     * first argument.
     */
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            EventHandlerUtils.class.getSimpleName());

    /**
     * Public so that notifications posted elsewhere can target the channel registered by
     * createNotificationChannel.
     */
    public static final String CHANNEL_ID = "com.amazon.multimodal.smarthome";
    /**
     * First segment of every token built by generateListToken.
     */
    private static final String TOKEN_PREFIX = "amzn1.as-lt.v1";
    /**
     * Key under eventPayload that formFetchStatePayload fills with the entity id array.
     */
    private static final String FIELD_ENTITY_IDS = "entityIds";

    /**
     * Broadcasts from sendLocalEventBroadcast reach only receivers that hold this permission.
     */
    private static final String LOCAL_EVENT_PERMISSION = "amazon.speech.permission.SEND_ALEXA_DIRECTIVE";
    /**
     * Receivers must filter on this action; the intent names no component or package, so any
     * permitted receiver with a matching filter gets it.
     */
    private static final String LOCAL_EVENT_ACTION = "com.amazon.multimodal" +
            ".smarthome.intent.LOCAL_EVENT";

    /**
     * Returns the part after the single bar in a list token, or an empty string when the token is
     * null, empty, or does not split into exactly two parts.
     */
    public static String extractTemplateFromListToken(String listToken) {
        String methodName = "extractTemplateFromListToken";
        String templateName = "";

        if (StringUtils.isEmpty(listToken)) {
            logger.loge(methodName, "Empty ListToken. Returning empty string");
            return templateName;
        }

        logger.logd(methodName, "Token: " + listToken);

        // split takes a regex, so the bar is escaped. Trailing empty parts are dropped, so "a|"
        // yields one section and an empty result, and "a|b|c" yields three sections and also an
        // empty result.
        String[] sections = listToken.split("\\|");

        // Example: a token from generateListToken("Grid") ends in |Grid and splits into two parts,
        // giving Grid; the round trip fails if the template itself contains a bar.
        if (sections.length == 2) {
            templateName = sections[1];
        }

        return templateName;
    }

    /**
     * Builds a list event context. Only an unparsable top-level payload throws, since every other
     * field is read with opt methods and falls back to an empty string.
     */
    public static SmartHomeEventContext createContextFromEventPayload(Context context,
                                                                      String eventPayload) throws JSONException {

        final JSONObject eventJson = new JSONObject(eventPayload);
        logger.methodEntry("createContextFromEventPayload");
        JSONObject eventPayloadJson = eventJson.optJSONObject("eventPayload");
        // A missing or non-object eventPayload becomes an empty object, so the view id is empty
        // and the stored payload is the text {}.
        if (eventPayloadJson == null) {
            eventPayloadJson = new JSONObject();
        }

        JSONObject listItemJson = eventJson.optJSONObject("listItem");
        // The same fallback for listItem keeps the item reads below from dereferencing null.
        if (listItemJson == null) {
            listItemJson = new JSONObject();
        }

        // Entity fields come from listItem, while list token and event type come from the top
        // level; the ordinal is always empty here.
        final SmartHomeEventContext eventContext = new SmartHomeEventContext.Builder(context)
                .withListToken(eventJson.optString("listToken"))
                .withListItemIdentifier(listItemJson.optString("listItemIdentifier"))
                .withEntityId(listItemJson.optString("entityId"))
                .withFriendlyName(listItemJson.optString("listItemIdentifier"))
                .withEntityType(listItemJson.optString("entityType"))
                .withDeviceCategory(listItemJson.optString("deviceCategory"))
                .withOrdinal("")
                .withViewId(eventPayloadJson.optString("id"))
                .withEventPayload(eventPayloadJson.toString())
                .withEventType(eventJson.optString("eventType"))
                .withContextMetaData(getMetaDataFromEventJSON(eventJson))
                .build();

        return eventContext;
    }

    /**
     * Extracts the meta data information from the event json
     * {
     *  "metaData": {
     *              "source": "...",
     *              "eventTime": ...,
     *              "sipInvocationTimestamp": ...
     *  },
     * "listItem": {...},
     * "eventPayload": {...},
     * "eventType": "FetchState\Request\...",
     * "listToken": "amzn1.as-lt.v1.HomeAutomation#LRID#<RequestID>|<Template Name>"
     * }
     * @param eventJson : Json passed to the event handler
     * @return EventContextMetaData including the sourceInfo and event times
     */
    private static EventContextMetaData getMetaDataFromEventJSON(final JSONObject eventJson) {
        // Every early return hands back this object untouched, carrying whatever defaults
        // EventContextMetaData sets.
        final EventContextMetaData contextMetaData = new EventContextMetaData();

        // Check the if the eventJson is null
        if (eventJson == null) {
            logger.logi("getMetaDataFromEventJSON", "Null event json, returning default value");
            return contextMetaData;
        }

        // Get the metaData json and the eventPayload information for adding additional info
        final JSONObject metaDataJson = eventJson.optJSONObject("metaData");
        // May be null; isVUIGetEntitiesRequest checks it before use.
        final JSONObject eventPayloadJson = eventJson.optJSONObject("eventPayload");
        final String eventType = eventJson.optString("eventType", "");

        // Check if the meta data json is null
        if (metaDataJson == null) {
            logger.logi("getMetaDataFromEventJSON", "Null meta data json, returning default value");
            return contextMetaData;
        }

        // optString yields an empty string when source is absent, which later sends
        // initLatencyMetrics down its no-source branch.
        contextMetaData.setSourceInfo(metaDataJson.optString("source"));
        logger.logd("getMetaDataFromEventJSON", "Added source: [" +
                contextMetaData.getSourceInfo() + "] to context meta data");

        // -1 marks an absent eventTime; the GetEntities branch below overwrites it.
        contextMetaData.setEventTime(metaDataJson.optLong(
                "eventTime", -1));

        // Get interactivity-timestamp if the event is fetchState.
        if (eventJson.optString("eventType")
                .equals("FetchState")) {
            // Only FetchState events take the interactivity time from the payload, again -1 when
            // absent. Example: FetchState with sipInvocationTimestamp 1000 gives 1000, and without
            // it gives -1.
            contextMetaData.setSipInvocationEventTime(metaDataJson.optLong(
                    "sipInvocationTimestamp", -1));
        } else if (isVUIGetEntitiesRequest(eventPayloadJson, metaDataJson, eventType)) {
            // Use current time as event-time and SIP time for GetEntities
            contextMetaData.setEventTime(System.currentTimeMillis());
            // Two separate clock reads, so the event time and SIP time can differ slightly.
            contextMetaData.setSipInvocationEventTime(System.currentTimeMillis());
        } else {
            // Every other event type gets -1 for the interactivity time.
            contextMetaData.setSipInvocationEventTime(-1);
        }
        logger.logd("getMetaDataFromEventJSON", "Added event time: [" +
                contextMetaData.getEventTime() + "] to context meta data");
        logger.logd("getMetaDataFromEventJSON", "Added interactivity event time: [" +
                contextMetaData.getSipInvocationEventTime() + "] to context meta data");
        return contextMetaData;
    }

    /**
     * Checks whether the event's source is Voice, the eventType is Request
     * and the requested operation is GetEntities.
     * @param eventPayloadJson
     * @param metaDataJson
     * @param eventType
     * @return true if the event is VUI GetEntities, otherwise false
     */
    private static boolean isVUIGetEntitiesRequest(JSONObject eventPayloadJson,
                                                   JSONObject metaDataJson,
                                                   String eventType) {
        // metaDataJson must be non-null, which the only caller ensures. The string tests are case
        // sensitive, so a source of Voice fails. The last test holds only when convertToEnum maps
        // the operation to GET_ENTITIES; a missing operation is passed in as an empty string.
        return eventPayloadJson != null &&
                metaDataJson.optString("source", "").equals("voice") &&
                eventType.equals("Request") &&
                HandlerRequest.Type.GET_ENTITIES.equals(
                        HandlerRequest.Type.convertToEnum(
                                eventPayloadJson.optString("operation", "")));
    }

    /**
     * Stricter than createContextFromEventPayload: a missing eventPayload, listItem or
     * listItemPayload throws JSONException instead of defaulting.
     */
    public static SmartHomeEventContext createDetailContextFromEventPayload(Context context,
                                                                            String eventPayload) throws JSONException {
        final JSONObject eventJson = new JSONObject(eventPayload);
        final JSONObject eventPayloadJson = eventJson.getJSONObject("eventPayload");
        final JSONObject listItemJson = eventJson.getJSONObject("listItem");
        final JSONObject listItemPayloadJson = listItemJson.getJSONObject("listItemPayload");

        // Identifier, entity id and name are read from the top level, and the entity type from
        // listItemPayload.targetType. No context metadata is attached, so this context carries
        // none of the timing that getMetaDataFromEventJSON sets.
        final SmartHomeEventContext eventContext = new SmartHomeEventContext.Builder(context)
                .withListToken(eventJson.optString("listToken"))
                .withListItemIdentifier(eventJson.optString("listItemIdentifier"))
                .withEntityId(eventJson.optString("entityId"))
                .withFriendlyName(eventJson.optString("widgetName"))
                .withOrdinal(eventJson.optString("ordinal"))
                .withEntityType(listItemPayloadJson.optString("targetType"))
                .withEventType(eventJson.optString("eventType"))
                .withEventPayload(eventPayloadJson.toString())
                .withViewId(eventPayloadJson.optString("id"))

                .build();

        return eventContext;
    }

    /**
     * Maps the whole event string onto SonarCloudDirectivePayload with a new ObjectMapper on each
     * call; malformed JSON or a shape the class cannot bind surfaces as IOException.
     */
    public static SonarCloudDirectivePayload getSonarCloudDirectivePayloadFromEventPayload(String eventData)
            throws IOException {
        final ObjectMapper mapper = new ObjectMapper();
        final SonarCloudDirectivePayload directivePayload =
                mapper.readValue(eventData, SonarCloudDirectivePayload.class);
        return directivePayload;
    }

    /**
     * True only when parsing succeeds and the directive, its header and its payload are all
     * present; endpoint and request context are not checked.
     */
    public static boolean isValidSonarCloudDirective(String eventPayload) {
        final String methodName = "isValidSonarCloudDirective";
        boolean isValidSonarCloudDirective = false;
        SonarCloudDirectivePayload directivePayload;
        try {
            directivePayload = getSonarCloudDirectivePayloadFromEventPayload(eventPayload);
        } catch (IOException error) {
            logger.loge(methodName, "Error while getting SonarCloud directivePayload from eventPayload" + error);
            // A parse failure counts as invalid rather than propagating.
            return isValidSonarCloudDirective;
        }
        if (directivePayload != null && directivePayload.getDirective() != null) {
            final SonarCloudDirectivePayload.Directive directive = directivePayload.getDirective();
            if (directive.getHeader() != null && directive.getPayload() != null) {
                isValidSonarCloudDirective = true;
            }
        }

        logger.logi(methodName, "is sonarCloud payload valid : " + isValidSonarCloudDirective);
        return isValidSonarCloudDirective;
    }

    /**
     * Best-effort build: each missing part is logged and skipped rather than failing the call, and
     * only a Jackson parse error escapes as IOException.
     */
    public static SmartHomeEventContext createSonarCloudContextFromEventPayload(Context context,
                                                                                String eventPayload)
            throws IOException {
        final String methodName = "createSonarCloudContextFromEventPayload";
        final SmartHomeEventContext.Builder eventContextBuilder = new SmartHomeEventContext.Builder(context);
        final SonarCloudDirectivePayload directivePayload =
                getSonarCloudDirectivePayloadFromEventPayload(eventPayload);

        if (directivePayload != null) {
            final SonarCloudDirectivePayload.Directive directive = directivePayload.getDirective();
            if (directive == null) {
                logger.logwtf(methodName, "Got null directive from directivePayload");
            } else {
                // An empty result means no endpoint id, and the appliance id is then left unset.
                final String endpointId = getEndpointIdFromSonarCloudDirectivePayload(directivePayload);
                if (StringUtils.isNotEmpty(endpointId)) {
                    eventContextBuilder.withApplianceId(endpointId);
                }

                final SonarCloudDirectivePayload.Header header = directive.getHeader();
                if (header == null) {
                    logger.logwtf(methodName, "Got null header from directive");
                } else {
                    final String directiveNameSpace = header.getNamespace();
                    final String directiveName = header.getName();
                    final String correlationToken = header.getCorrelationToken();
                    // Header fields are copied one at a time, so a partial header still passes on
                    // whatever it has.
                    if (directiveNameSpace != null) {
                        eventContextBuilder.withDirectiveNameSpace(directiveNameSpace);
                    }
                    if (directiveName != null) {
                        eventContextBuilder.withDirectiveName(directiveName);
                    }
                    if (correlationToken != null) {
                        eventContextBuilder.withCorrelationToken(correlationToken);
                    }

                    // Logged once more as a whole, so an incomplete header shows up even though
                    // nothing was rejected.
                    if (directiveName == null || directiveNameSpace == null || correlationToken == null) {
                        logger.logwtf(methodName, "Got incomplete header from directive");
                    }
                }

            }
            // Read even when the directive is null, since the request context is taken from the
            // payload itself, not from the directive.
            if (directivePayload.getRequestContext() != null) {
                eventContextBuilder.withRequestContext(directivePayload.getRequestContext());
            } else {
                logger.logwtf(methodName, "Got null requestContext from directivePayload");
            }
        } else {
            logger.logwtf(methodName, "Got null directivePayload from eventPayload");
        }

        // The raw event string is always attached, even when parsing yielded nothing usable.
        eventContextBuilder.withEventPayload(eventPayload);
        return eventContextBuilder.build();
    }

    /**
     * Expects a non-null payload. Returns the endpoint id, or an empty string when the directive,
     * endpoint or id is missing.
     */
    private static String getEndpointIdFromSonarCloudDirectivePayload(SonarCloudDirectivePayload directivePayload) {
        final String methodName = "getEndpointIdFromSonarCloudDirectivePayload";
        String endpointId = "";
        final SonarCloudDirectivePayload.Directive directive = directivePayload.getDirective();
        if (directive == null) {
            logger.logwtf(methodName, "Got null directive from directivePayload");
        } else {
            final SonarCloudDirectivePayload.Endpoint endpoint = directive.getEndpoint();
            if (endpoint != null && endpoint.getEndpointId() != null) {
                endpointId = endpoint.getEndpointId();
                logger.logd(methodName,
                        String.format("Got %s as endpointId from directive", endpointId));
            } else {
                // The message names whichever of endpoint or endpointId was null.
                logger.logwtf(methodName,
                        String.format("Got null %s from directive",
                                endpoint == null? "endpoint" : "endpointId"));
            }
        }
        return endpointId;
    }

    /**
     * Reads eventPayload.progress as a whole number and returns 0 on any JSON or number-format
     * failure.
     */
    public static int extractIntensityFromEventPayload(Context context, String eventPayload) {
        final String methodName = "handleEvent";
        int progressPercentage = 0;
        try {
            final JSONObject eventJson = new JSONObject(eventPayload);
            final JSONObject eventPayloadJson = eventJson.getJSONObject("eventPayload");
            // optString renders a numeric progress as text and a missing one as "0". Example:
            // progress 40 gives 40, while progress 40.5 gives text Integer.valueOf rejects, so the
            // result stays 0.
            progressPercentage = Integer.valueOf(
                    eventPayloadJson.optString("progress", String.valueOf(progressPercentage)));
        } catch (JSONException exception) {
            // Covers unparsable JSON and a missing eventPayload object; the result stays 0.
            logger.loge(methodName, "Error extracting Intensity from EventPayload");
        } catch (NumberFormatException exception) {
            logger.loge(methodName, "Unsupported intensity passed");
        }
        return progressPercentage;
    }

    /**
     * Checks for the device size.
     * @return true if it is small device
     */
    public static boolean isSmallScreenDevice(Context context) {
        final String methodName = "isSmallScreenDevice";
        logger.logi(methodName, "IsSmallScreen:" + context.getResources().getBoolean(R.bool.small_screen));
        // The value is a boolean resource resolved for the current device configuration.
        return context.getResources().getBoolean(R.bool.small_screen);
    }

    public static void initWeblab(Context context, Runnable onSet, boolean setTreatment) {
        // Passes the callback and treatment flag straight through to WeblabUtil.init.
        WeblabUtil.init(context, onSet, setTreatment);
    }

    /**
     * Creates a listToken with the following format:
     * amzn1.as-lt.v1.HomeAutomation#LRID#<RequestID>|<Template Name>.
     * @param template name of the list template to be used.
     * @return a valid listToken with the given template name and an auto-generated unique RequestID.
     */
    public static String generateListToken(String template) {
        // Example: template Grid yields the prefix, then .HomeAutomation#LRID#, a random UUID, and
        // finally |Grid, which extractTemplateFromListToken turns back into Grid.
        return String.format("%s.%s#LRID#%s|%s", TOKEN_PREFIX,
                "HomeAutomation", UUID.randomUUID().toString(), template);
    }

    /**
     * Creates and starts the latency metrics for the event context.
     *
     * @param eventContext : Current event context whose metrics need to be started.
     */
    public static void initLatencyMetrics(final SmartHomeEventContext eventContext) {
        // Stays empty when the context has no metadata or an empty source; both cases take the
        // first branch below.
        String eventSource = "";
        if (eventContext.getContextMetaData() != null) {
            eventSource = eventContext.getContextMetaData().getSourceInfo();
        }

        // Start package metrics
        TimerMetric packageTimeMetric = null;
        TimerMetric globalTimeMetric = null;
        // The source is appended as extra metric metadata only when present, so no empty entry is
        // recorded. Each timer uses SmarthHomeDashboard as metric source and Latency plus a
        // program name as metadata: one names the event handler package, the other the whole
        // program.
        if (StringUtils.isEmpty(eventSource)) {
            // Initialize package latency timer
            packageTimeMetric = EventHandlerMetricUtils.startTimerMetric(eventContext.getContext(),
                    "SmarthHomeDashboard", "Latency", "MultimodalSmartHomeEventHandler");

            // Initialize the global latency metrics
            globalTimeMetric = EventHandlerMetricUtils.startTimerMetric(eventContext.getContext(),
                    "SmarthHomeDashboard", "Latency", "MultimodalSmartHome");
        } else {
            // Initialize package latency timer
            packageTimeMetric = EventHandlerMetricUtils.startTimerMetric(eventContext.getContext(),
                    "SmarthHomeDashboard", "Latency", "MultimodalSmartHomeEventHandler",
                    eventSource);

            // Initialize the global latency metrics
            globalTimeMetric = EventHandlerMetricUtils.startTimerMetric(eventContext.getContext(),
                    "SmarthHomeDashboard", "Latency", "MultimodalSmartHome",
                    eventSource);
        }

        // The two timers travel with the context inside this object, and the stop methods read
        // them back from it.
        final PackageMetaDataInfo metaData = new PackageMetaDataInfo();
        // Set the metrics objects
        metaData.setPackageLatencyTimer(packageTimeMetric);
        metaData.setInterPackageLatencyTimer(globalTimeMetric);

        // Set the meta data to the event context
        eventContext.setPackageMetaDataInfo(metaData);
    }

    /**
     * Cleanup metrics objects for the event context.
     *
     * @param eventContext : Current event context whose metrics need to be stopped.
     */
    public static void cleanup(final SmartHomeEventContext eventContext) {
        // Cleanup the present package latency metrics
        stopPackageMetrics(eventContext);

        // Cleanup the global latency metrics
        stopInterPackageMetrics(eventContext);
    }

    /**
     * Stops the package latency metrics for the event context.
     *
     * @param eventContext : Current event context whose metrics need to be stopped.
     */
    public static void stopPackageMetrics(final SmartHomeEventContext eventContext) {
        // Cleanup the present package latency metrics
        final PackageMetaDataInfo metaDataInfo = eventContext.getPackageMetaDataInfo();
        // Does nothing when initLatencyMetrics never ran for this context.
        if (metaDataInfo != null) {
            metaDataInfo.stopPackageLatencyTimer(eventContext.getContext());
        }
    }

    /**
     * Stops the inter-package latency metrics for the event context.
     *
     * @param eventContext : Current event context whose metrics need to be stopped.
     */
    public static void stopInterPackageMetrics(final SmartHomeEventContext eventContext) {
        // Cleanup the global latency metrics
        final PackageMetaDataInfo metaDataInfo = eventContext.getPackageMetaDataInfo();
        // Same guard as stopPackageMetrics. Stopping the two timers separately lets the package
        // timer end earlier, as sendRequestToPresenter does.
        if (metaDataInfo != null) {
            metaDataInfo.stopInterPackageLatencyTimer(eventContext.getContext());
        }
    }

    /**
     * Registers the channel with id CHANNEL_ID; devices below API 26 have no notification
     * channels, so nothing happens there.
     */
    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.smart_home_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Register the channel with the system
            NotificationManager notificationManager =
                    context.getApplicationContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Method to get the resource value for should start as foreground service value.
     * @param context : Context
     * @return boolean value : The resource value if defined. The default value is false.
     */
    public static boolean shouldStartSmartHomeForegroundService(final Context context) {
        final String methodName = "shouldStartSmartHomeForegroundService";
        boolean shouldStartForeground = false;

        final Resources resources = context.getResources();
        try {
            // A missing resource leaves the false default in place instead of throwing.
            shouldStartForeground = resources.getBoolean(R.bool.should_smart_home_foreground_service);
        } catch (Resources.NotFoundException e) {
            logger.loge(methodName, "No default value defined for starting foreground service");
        }
        logger.logd(methodName, String.valueOf(shouldStartForeground));

        return shouldStartForeground;
    }

    /**
     * Stops the package metrics and hands the event context to the presenter.
     * @param eventContext: event context being sent to SHP
     * @return: whether the event was successfully handled by SHP
     */
    public static boolean sendRequestToPresenter(final SmartHomeEventContext eventContext) {
        // Only the package timer stops here, so it measures time up to the hand-off; the
        // inter-package timer keeps running until stopInterPackageMetrics or cleanup.
        stopPackageMetrics(eventContext);
        // Returns whatever the presenter reports for handling this context.
        return PresenterOperationsProvider.getInstance(eventContext.getContext()).handleEventContext(eventContext);
    }

    /**
     * Method to get Meta Data
     * @param contextMetaData : event context meta data
     * @param context : Context
     *
     * @return contextMetaData with uiMode
     */
    public static EventContextMetaData getMetaDataForUIMode(EventContextMetaData contextMetaData,
                                                            Context context) {
        // Mutates and returns the same object, so the caller's metadata gains the UI mode as well.
        contextMetaData.setUiMode(getCurrentUiMode(context));
        logger.logi("getMetaDataForUIMode", "Added uiMode : [" + contextMetaData.getUiMode()
                + "] to context meta data");
        return contextMetaData;
    }

    /**
     * Method to get the current UI mode type
     *
     * @param context Context to get uiMode service.
     * @return uiMode, Returns UI_MODE_TYPE_UNDEFINED if UiModeManager is null.
     */
    public static int getCurrentUiMode(Context context) {
        UiModeManager uiModeManager;
        // getSystemService(Class) exists only from API 23, so older releases look the service up
        // by name and cast it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        } else {
            uiModeManager = context.getSystemService(UiModeManager.class);
        }

        // Example: a television device gives UI_MODE_TYPE_TELEVISION, which isTelevision tests
        // for.
        return uiModeManager != null ? uiModeManager.getCurrentModeType() : Configuration.UI_MODE_TYPE_UNDEFINED;
    }

    /**
     * Method to get the metric category depending on the UI mode.
     * @param uiMode : current uiMode
     * @return category depending on ui mode
     */
    public static String getMetricCategoryForUiMode(int uiMode) {
        // Only normal and desk modes have a category; every other mode, television included, maps
        // to an empty string.
        return uiMode == Configuration.UI_MODE_TYPE_NORMAL
                ? "TabletMode"
                : uiMode == Configuration.UI_MODE_TYPE_DESK
                ? "ShowMode"
                : "";
    }

    public static void sendLocalEventBroadcast(final Context context, final String payload) {
        final String methodName = "sendLocalEventBroadcast";
        final Intent intent = new Intent();
        intent.setAction(LOCAL_EVENT_ACTION);
        // Receivers read the payload string from the extra named payload.
        intent.putExtra("payload", payload);
        logger.logi(methodName, "Sending local event");
        // Receivers without LOCAL_EVENT_PERMISSION are not given the intent.
        context.sendBroadcast(intent, LOCAL_EVENT_PERMISSION);
    }

    /**
     * Method to form payload for fetchState event
     * Form the payload from a template:
     * {
     *  "eventType": "FetchState",
     *  "listToken": "<listToken>",
     *  "eventPayload": {
     *       "entityIds": ["fakeEntityId1", "fakeEntityId2"]
     *  }
     * }
     *
     * @param listToken: ListToken to be put in the payload
     * @param entityIds: EntityIds whose state is to be fetched
     * @return FetchState eventPayload
     * @throws JSONException
     */
    public static JSONObject formFetchStatePayload(String listToken, final JSONArray entityIds)
            throws JSONException {
        // The result has no metaData, so passing it to createContextFromEventPayload gives default
        // timing values.
        JSONObject payloadJson = new JSONObject();
        payloadJson.put("listToken", listToken);
        payloadJson.put("eventType", "FetchState");

        JSONObject eventPayload = new JSONObject();
        eventPayload.put(FIELD_ENTITY_IDS, entityIds);

        payloadJson.put("eventPayload", eventPayload);

        return payloadJson;
    }

    /**
     * Method to determine if user is Television.
     * @param context activity Context
     * @return true if user is television
     */
    public static boolean isTelevision(final Context context) {
        final String methodName = "isTelevision";
        // Relies on getCurrentUiMode, so a missing UiModeManager counts as not a television.
        final boolean isTelevisionMode =
                getCurrentUiMode(context) == Configuration.UI_MODE_TYPE_TELEVISION;
        logger.logi(methodName, "isTelevisionMode: " + isTelevisionMode);
        return isTelevisionMode;
    }

    /**
     * Creates default timeout controller based on TimeoutPolicy.DEFAULT.
     */
    public static TimeoutController getDefaultTimeoutController(Activity activity) {
        // Applies the timeout rules of TimeoutPolicy.DEFAULT to the given activity.
        return new TimeoutController(activity, TimeoutPolicy.DEFAULT);
    }

    /**
     * Create FetchState eventContext from the cached listToken
     * @param context       Context
     * @param source        source of the event
     * @param timeStamp     SIP invocation timestamp
     */
    public static SmartHomeEventContext createFetchStateEventContext(final Context context,
                                                                     final String source,
                                                                     final long timeStamp) {
        // Metadata is built by hand here instead of being parsed from event JSON.
        final EventContextMetaData eventContextMetaData = new EventContextMetaData();
        eventContextMetaData.setSourceInfo(source);

        // Event time is now and the interactivity time is the caller's timestamp, so their
        // difference spans from that timestamp to this call.
        eventContextMetaData.setEventTime(System.currentTimeMillis());
        eventContextMetaData.setSipInvocationEventTime(timeStamp);

        eventContextMetaData.setInteractionLabel("fetch_entity_state");
        // The label comes from FetchStatesUtils, not from EventHandlerMetricUtils.
        eventContextMetaData.setSipInvocationLabel(FetchStatesUtils.getVersionedMetricProgramName(context));

        // The list token is read from the directive cached by SmartHomeGloriaDirectiveManager
        // rather than taken from an incoming event.
        final SmartHomeEventContext eventContext = SmartHomeEventContext.builder(context)
                .withListToken(SmartHomeGloriaDirectiveManager.getInstance().getListTokenFromCachedDirective(context))
                .withContextMetaData(eventContextMetaData)
                .withNavigationId("GET_ENTITIES_MRU")
                .withEventType("FetchState")
                .build();

        // Set on the built context rather than through the builder, and it matches the interaction
        // label set above.
        eventContext.setPresenterOperation("fetch_entity_state");

        return eventContext;
    }
}
