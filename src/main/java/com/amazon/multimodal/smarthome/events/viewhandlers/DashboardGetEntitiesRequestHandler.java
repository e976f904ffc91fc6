/*
 * Serves the dashboard GET_ENTITIES request, which asks for a list of entities narrowed by filters
 * in the JSON payload. handle deserializes the payload into a HandlerRequest and turns each
 * request filter into an entity filter. From the first filter it derives a navigation type, which
 * picks the sort policy and the list template. It then records usage metrics, pre-fetches states
 * for recents, and builds a navigation id from the request type, the filters and the sort policy.
 * When that id is the MRU one and a cached list can be shown, the cached list is displayed and the
 * presenter runs on a background thread. Otherwise the presenter is called directly and its result
 * returned.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.filter.ApplianceTypeFilter;
import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.commons.filter.GroupFilter;
import com.amazon.multimodal.smarthome.commons.filter.GroupWithDevicesFilter;
import com.amazon.multimodal.smarthome.commons.metrics.smarthome.SmartHomeEventFactory;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.context.EventContextMetaData;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.constants.HandlerRequest;
import com.amazon.multimodal.smarthome.events.constants.RequestFilter;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.presenters.filter.DeviceOnlyFilter;
import com.amazon.multimodal.smarthome.presenters.filter.DevicesInGroupFilter;
import com.amazon.multimodal.smarthome.presenters.filter.GroupOnlyFilter;
import com.amazon.multimodal.smarthome.presenters.notifiers.DisplayDeviceListNotifier;
import com.amazon.multimodal.smarthome.presenters.sorting.SortingPolicy;
import com.amazon.multimodal.smarthome.presenters.utils.FetchStatesUtils;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardGetEntitiesRequestHandler extends DashboardViewHandler{

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ", DashboardGetEntitiesRequestHandler.class.getSimpleName());

    /**
     * Compared case-insensitively with the raw filter value, so "device" and "Device" both yield a
     * DeviceOnlyFilter.
     */
    private final String DEVICE_TARGET_TYPE = "DEVICE";

    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        boolean canHandle = false;
        String methodName = "canHandle";
        try {
            logger.methodEntry(methodName);
            // Parsing here only selects the handler; handle deserializes the full request again. A
            // payload that is not JSON, or that lacks an "operation" string, logs the
            // JSONException and returns false.
            JSONObject jsonPayload = new JSONObject(eventContext.getEventPayload());
            String operationType = jsonPayload.getString("operation");
            logger.logi(methodName, "Event Type: [" + eventContext.getEventType() + "], Operation: [" + operationType + "]");

            if("Request".equals(eventContext.getEventType()) &&
                    HandlerRequest.Type.GET_ENTITIES.equals(HandlerRequest.Type.convertToEnum(operationType))){
                canHandle = true;
            }
        } catch (JSONException e) {
            logger.loge("canHandle", "Exception while parsing payload. Ignoring this request. " + e.getMessage());
        }
        return canHandle;
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        logger.logi("handle", "Handling request getEntities");

        // With case-insensitive enum matching, enum values in the payload, such as the request
        // type or a filter attribute, bind whatever their letter case.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS);

        HandlerRequest handlerRequest = null;
        try {
            handlerRequest = objectMapper.readValue(eventContext.getEventPayload(), HandlerRequest.class);
        } catch (IOException e) {
            logger.logwtf("handle", "Error parsing request: [" + eventContext.getEventPayload() +"], error message: " + e.getMessage());
            // A payload that cannot be mapped ends the request with false before anything is set
            // on the context.
            return false;
        }

        DisplayDeviceListNotifier displayDeviceListNotifier = new DisplayDeviceListNotifier();
        // Filters that map to nothing are dropped, so this list can be shorter than the request's
        // filters, or empty.
        eventContext.setEntityFilter(getFilterListFromPayload(handlerRequest.getFilters(), eventContext));

        SIPNavigationType navigationType;
        // Only the first surviving filter decides the navigation type, and an empty list means
        // recents. A GroupFilter first gives GROUPS and GROUP sorting, any other filter gives
        // BY_DEVICES and ALPHABETICAL, and no filters gives RECENTS and MRU.
        if(eventContext.getEntityFilter().size() > 0) {
            navigationType = getNaviagtionTypeFromFilter(eventContext.getEntityFilter().get(0));
        } else {
            navigationType = getNaviagtionTypeFromFilter(null);
        }
        eventContext.setPresenterOperation("fetch_device_list");

        // The same policy goes to the notifier and into the navigation id, so it also decides
        // whether the cache can be used.
        SortingPolicy sortingPolicy = getSortingPolicyByNavigationType(navigationType);
        displayDeviceListNotifier.setSortingPolicy(sortingPolicy);
        eventContext.setOperationNotifier(displayDeviceListNotifier);

        SIPTemplateContext sipTemplateContext = new SIPTemplateContext(eventContext.getContext())
                .withNavigationType(navigationType)
                .withEventSource(EventSource.GLORIA)
                .withHeaderText(handlerRequest.getTargetHeader());
        eventContext.setTemplateData(sipTemplateContext);
        // The list token must be set before logUsageMetrics, which copies it into the Nexus event
        // as the session id.
        eventContext.setListToken(EventHandlerUtils.generateListToken("sip_list_template.json"));

        logUsageMetrics(handlerRequest, eventContext);

        String navigationId = getNavigationId(handlerRequest, sortingPolicy);
        Context context = eventContext.getContext();

        // Runs on every request, cached or not, with its own fetch-state context built from this
        // request's source info and event time.
        FetchStatesUtils.preFetchStatesForRecents(EventHandlerUtils.createFetchStateEventContext(context,
                eventContext.getContextMetaData().getSourceInfo(), eventContext.getContextMetaData().getEventTime()), true);

        boolean statesFetched = false;

        // On a cache hit, handle returns true at once without waiting for the presenter, and the
        // presenter's later result is discarded.
        if (showEntityListFromCache(navigationId, eventContext)) {
            // A cached list was shown; the cached directive gets updated.
            statesFetched = true;
            // Set before the background request starts, so the presenter reads the flag from the
            // same context it receives.
            eventContext.setIsUpdateCacheDirective(statesFetched);

            // The cached list is already on screen, so fetch the
            // fresh list on a background thread.
            CommonUtils.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    // Runs after handle has already returned, on the same event context object the
                    // handler filled in.
                    EventHandlerUtils.sendRequestToPresenter(eventContext);
                }
            });

        } else {

            // We get here if the list hasn't been cached.
            statesFetched = EventHandlerUtils.sendRequestToPresenter(eventContext);

        }

        return statesFetched;
    }

    /**
     * Always returns a list, never null, and an empty one when the request has no filters. Each
     * filter is mapped in order, and the nulls returned for unknown attributes are skipped.
     */
    private List<Filter> getFilterListFromPayload(List<RequestFilter> requestFilters, SmartHomeEventContext eventContext) {
        List<Filter> entityFilters = new LinkedList<>();

        if (requestFilters == null || requestFilters.size() == 0) {
            return entityFilters;
        }

        for (RequestFilter requestFilter: requestFilters) {
            Filter filter = getFilter(requestFilter, eventContext);
            if (filter != null) {
                entityFilters.add(filter);
            }
        }

        return entityFilters;
    }

    private Filter getFilter(RequestFilter requestFilter, SmartHomeEventContext eventContext) {
        String methodName = "getFilter";
        logger.logd(methodName, "Getting filter for attribute: [" + requestFilter.getAttribute() + "], filterValue: [" + requestFilter.getFilterValue() + "]");
        // TARGET_TYPE and ENTITY_TYPE share one mapping, so both give the same filter for the same
        // value. GROUP passes its value unchanged to DevicesInGroupFilter.
        switch(requestFilter.getAttribute()) {
            case TARGET_TYPE:
            case ENTITY_TYPE:
                return getFilterForTargetType(requestFilter.getFilterValue(), eventContext);
            case GROUP:
                return new DevicesInGroupFilter(requestFilter.getFilterValue());
            default:
                logger.loge(methodName, "Unknown Filter Attribute: [" + requestFilter.getAttribute() + "]");
                return null;
        }
    }

    private Filter getFilterForTargetType(String requestFilterValue, SmartHomeEventContext eventContext) {
        // The upper-cased value is used only for the TargetType lookup. The DEVICE check and both
        // ApplianceType fallbacks use the value as given.
        TargetType targetType = TargetType.convertToEnum(StringUtils.upperCase(requestFilterValue));

        if (requestFilterValue.equalsIgnoreCase(DEVICE_TARGET_TYPE)) {
            return new DeviceOnlyFilter();
        }

        // Screen size chooses the group filter: small screens get GroupOnlyFilter and all others
        // get GroupWithDevicesFilter.
        if (TargetType.GROUP.equals(targetType)) {
            return EventHandlerUtils.isSmallScreenDevice(eventContext.getContext())
                    ? new GroupOnlyFilter() : new GroupWithDevicesFilter();
        }

        ApplianceType applianceType;

        // A value that is an UNKNOWN target type is parsed directly as an appliance type. A known
        // target type uses its own appliance type, and only when that is UNDEFINED does the code
        // fall back to parsing the raw value.
        if (TargetType.UNKNOWN.equals(targetType)) {
            applianceType = ApplianceType.convertToEnum(requestFilterValue);
        } else {
            applianceType = targetType.getApplianceType();
            if (ApplianceType.UNDEFINED.equals(applianceType)) {
                applianceType = ApplianceType.convertToEnum(requestFilterValue);
            }
        }

        return getFilterForApplianceType(applianceType);
    }

    private Filter getFilterForApplianceType(ApplianceType applianceType) {
        // GLOBAL maps to the same DeviceOnlyFilter as DEVICE. Any other appliance type becomes an
        // ApplianceTypeFilter whose set holds just that type's string.
        if (ApplianceType.GLOBAL.equals(applianceType)) {
            return new DeviceOnlyFilter();
        } else {
            ApplianceTypeFilter deviceTypeFilter = new ApplianceTypeFilter();
            deviceTypeFilter.getFilterSet().add(applianceType.toString());
            return deviceTypeFilter;
        }
    }

    /**
     * A null filter, passed when no filters survived, gives recents. Any GroupFilter subtype gives
     * groups, and everything else gives by-devices.
     */
    private SIPNavigationType getNaviagtionTypeFromFilter(Filter filter) {
        if (filter == null) {
            return SIPNavigationType.NAVIGATION_TYPE_RECENTS;
        } else {
            return filter instanceof GroupFilter
                    ? SIPNavigationType.NAVIGATION_TYPE_GROUPS : SIPNavigationType.NAVIGATION_TYPE_BY_DEVICES;
        }
    }

    private SortingPolicy getSortingPolicyByNavigationType(SIPNavigationType navigationType) {
        // A null navigation type skips MRU and also fails the GROUPS comparison, so it falls
        // through to ALPHABETICAL.
        if (navigationType != null && navigationType.equals(SIPNavigationType.NAVIGATION_TYPE_RECENTS)) {
            return SortingPolicy.MRU;
        } else {
            return SIPNavigationType.NAVIGATION_TYPE_GROUPS.equals(navigationType)
                    ? SortingPolicy.GROUP : SortingPolicy.ALPHABETICAL;
        }
    }

    private void logUsageMetrics(HandlerRequest handlerRequest, SmartHomeEventContext eventContext) {
        String metricEventType = "";
        String metricEventName = "";
        String metricSessionId = "";

        // Joins each attribute and value with "_". For example, (TARGET_TYPE, LIGHT) followed by
        // (GROUP, g1) gives "TARGET_TYPE_LIGHT_GROUP_g1" when the attributes print as their
        // constant names. With no filters the name stays empty.
        for (RequestFilter filter: handlerRequest.getFilters()) {
            if(StringUtils.isEmpty(metricEventName)) {
                metricEventName = filter.getAttribute() + "_" + filter.getFilterValue();
            } else {
                metricEventName += "_" + filter.getAttribute() + "_" + filter.getFilterValue();
            }
        }

        if (handlerRequest.getType() != null) {
            metricEventType = handlerRequest.getType().toString();
        }

        // Without metadata the session id stays empty, so the metrics are still published.
        if (eventContext.getContextMetaData() != null) {
            metricSessionId = eventContext.getContextMetaData().getSourceInfo();
        }

        EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                metricSessionId, metricEventType, metricEventName);

        // The source info goes into the Nexus event as the event source, and the list token set
        // earlier in handle goes in as the session id.
        MetricsUtils.recordNexusMetric(eventContext.getContext(),
                new SmartHomeEventFactory().getSmartHomeEvent(eventContext.getContext())
                        .setEventName(metricEventName).setEventType(metricEventType)
                        .setEventSource(metricSessionId).setSessionId(eventContext.getListToken()));
    }


    /**
     * Returns true only when the directive manager reports that it showed a cached list. For the
     * accepted id, a cache-hit or cache-miss count is published either way.
     */
    protected boolean showEntityListFromCache(String navigationId, SmartHomeEventContext eventContext) {
        final String methodName = "showEntityListFromCache";
        boolean didShow;

        // Expect getEntities MRU to have it's navigation ID set to GET_ENTITIES_MRU.
        if (! "GET_ENTITIES_MRU".equalsIgnoreCase(navigationId)) {

            logger.loge(methodName, "Directive cache not supported for navigation Id: " + navigationId);
            didShow = false;
        } else {
            // Without metadata, -1 and "" are passed to the cache lookup instead of the event time
            // and source.
            long gloriaTime = -1;
            String source = "";

            EventContextMetaData contextMd = eventContext.getContextMetaData();
            if (contextMd != null) {
                gloriaTime = contextMd.getEventTime();
                source = contextMd.getSourceInfo();
            }

            // Set only for the cacheable id and before the lookup, so the context already carries
            // it when the directive cache is used.
            eventContext.setNavigationId(navigationId);

            Context appContext = eventContext.getContext();
            SmartHomeGloriaDirectiveManager mgr = SmartHomeGloriaDirectiveManager.getInstance();
            didShow = mgr.showListFromCache(appContext, navigationId, gloriaTime, source);
            if (didShow) {
                logger.logi(methodName, "Dashboard loaded from cache, updating directive cache");

                // Create metric.
                MetricsUtils.publishCountMetric(appContext, "SH_EH_PkgName",
                        EventHandlerMetricUtils.getVersionedMetricProgramName(appContext),
                        "SmarthHomeDashboard",
                        "DashboardLaunchCacheHit");
            } else {
                logger.loge(methodName, "Cannot launch dashboard from cached directive");

                // Create metric.
                MetricsUtils.publishCountMetric(appContext, "SH_EH_PkgName",
                        EventHandlerMetricUtils.getVersionedMetricProgramName(appContext),
                        "SmarthHomeDashboard",
                        "DashboardLaunchCacheMiss");
            }
        }

        return didShow;
    }

    /**
     * Builds the same type and filter strings as logUsageMetrics, then appends the policy. With no
     * filters and MRU, a type printing as GET_ENTITIES gives "GET_ENTITIES_MRU", the only id the
     * cache accepts. Adding (TARGET_TYPE, LIGHT) with ALPHABETICAL gives
     * "GET_ENTITIES_TARGET_TYPE_LIGHT_ALPHABETICAL", and a null type makes the id start with "_".
     */
    private String getNavigationId(HandlerRequest handlerRequest, SortingPolicy policy) {
        String metricEventType = "";
        String metricEventName = "";

        for (RequestFilter filter: handlerRequest.getFilters()) {
            if(StringUtils.isEmpty(metricEventName)) {
                metricEventName = filter.getAttribute() + "_" + filter.getFilterValue();
            } else {
                metricEventName += "_" + filter.getAttribute() + "_" + filter.getFilterValue();
            }
        }

        if (handlerRequest.getType() != null) {
            metricEventType = handlerRequest.getType().toString();
        }

        // Navigation Id is built from the request type, the filter combination and the sorting policy.
        String navigationId = metricEventType
                + (StringUtils.isNotEmpty(metricEventName) ? "_" + metricEventName : "")
                + (policy != null ? "_" + policy.toString() : "");

        logger.logd("getNavigationId", "Navigation Id: " + navigationId);
        return navigationId;
    }
}
