/*
 * Turns the presenter's cached entities into a sorted list directive, optionally topped by a
 * header entity, and starts a state fetch for what will be shown. onSuccess reads the shared data
 * provider, applies the context's filters, sorts, adds the header, marks the context as a list
 * directive and hands it to ContextUtils. preFetchStates builds a separate FetchState event
 * context that reuses the list token, so a later state response can be matched to the list that
 * asked for it. onFailure and onUpdate only run the presenter cleanup.
 */
package com.amazon.multimodal.smarthome.presenters.notifiers;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.context.EventContextMetaData;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.filter.DevicesInGroupFilter;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.sorting.SortingPolicy;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FetchStatesUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.PresenterDashboardUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A base notifier to be notified from SmartHomePresenters.
 * This notifier is to be used by presenters who would like to display a list of smart home
 * devices as response to Gloria.After verifying the context, the devices to be shown in the list
 * for the response are fetched from data provider. If no device was found, this
 * notifier invokes the error fragment and cleans up the presenter operation.
 * If the list contains at least 2 power controllable SmartHomeDevice objects, then a header
 * entity (global control or the group) is prepended to this entity list. The final list with
 * devices is used to create a display list directive and this directive is processed.
 * On failure or update, this notifier invokes the cleanup of the presenter operation.
 * This notifier also pre-fetches state for devices or groups for the first 5 items in case of
 * small screen devices and for all items for large screen devices.
 */
public class DisplayDeviceListNotifier implements SmartHomePresenterOpsNotifier {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            DisplayDeviceListNotifier.class.getSimpleName());
    /**
     * Event type placed on the separate fetch context built in preFetchStates; it is not used on
     * the incoming context.
     */
    private static final String GLORIA_EVENT_TYPE_FETCH_STATE = "FetchState";

    /**
     * Threshold read by shouldShowGlobalControl. With the value 2, a list holding exactly one
     * power-controllable device gets no header.
     */
    private static int MIN_POWER_CONTROLLABLE_DEVICE_COUNT_FOR_GLOBAL_CONTROL = 2;
    /**
     * Cap on how many entities have their state fetched on a small screen. Because the header is
     * added before the fetch, the header takes one of these places when present.
     */
    private final int SMALL_SCREEN_DASHBOARD_DEVICES = 5;
    /**
     * Alphabetical unless setSortingPolicy has been called. The policy persists on this instance
     * across later onSuccess calls.
     */
    private SortingPolicy mSortingPolicy = SortingPolicy.ALPHABETICAL;

    /**
     * Sets the sorting policy to be used for displaying the list.
     *
     * @param sortingPolicy
     */
    public void setSortingPolicy(final SortingPolicy sortingPolicy) {
        mSortingPolicy = sortingPolicy;
    }

    /**
     * After preliminary checks, gets devices list from data provider and if the list has at least
     * 2 power controllable devices then a header entity is added to the list.
     * Later on that list is used to construct the directive and send to
     * @see ContextUtils#sendDirective(DirectiveContext) for processing
     *
     * @param smartHomeEventContext input event context from the notifier
     */
    @Override
    public void onSuccess(final SmartHomeEventContext smartHomeEventContext) {
        logger.logi("onSuccess()", "Decorating data to display list");

        // Data provider shared through the per-context PresenterOperationsProvider. getAll()
        // returns whatever the presenter operation has already loaded into it.
        final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(smartHomeEventContext.getContext()).getDataProvider();
        final List<BaseSmartHomeEntity> entityList = new ArrayList<>();
        List<BaseSmartHomeEntity> presenterOperationEntityList = dataProvider.getAll();
        logger.logi("onSuccess()", "Sorting by " + mSortingPolicy);

        // With filters, each filter's matches are appended in turn. An entity matched by two
        // filters therefore appears twice, and a result is ordered by filter before the sort. With
        // no filters, every cached entity is used.
        if (smartHomeEventContext.getEntityFilter() != null && smartHomeEventContext.getEntityFilter().size() != 0) {
            for (Filter filter : smartHomeEventContext.getEntityFilter()) {
                entityList.addAll(filter.filter(presenterOperationEntityList));
            }
        } else {
            entityList.addAll(presenterOperationEntityList);
        }
        if (entityList != null && entityList.size() != 0) {
            // Sorting comes before addHeaderEntity so that the header inserted at index 0 stays
            // first instead of being sorted into the list.
            mSortingPolicy.sort(entityList);
            // May insert one header at index 0. Both the directive and the state pre-fetch below
            // then see the list with that header included.
            addHeaderEntity(entityList, smartHomeEventContext);

            smartHomeEventContext.setGloriaDirectiveType(GloriaDirectiveType.LIST_DIRECTIVE);

            // Cache-update directives skip the state fetch. Only a directive that will newly show
            // the list triggers one.
            if (!smartHomeEventContext.isUpdateCacheDirective()) {
                preFetchStates(smartHomeEventContext, entityList);
            }

            // The same entityList instance becomes the directive payload, including any header
            // that was added.
            ContextUtils.sendDirective(ContextUtils.createDirectiveContextFromEventContext(smartHomeEventContext, entityList));
        } else if (!smartHomeEventContext.isUpdateCacheDirective()) {
            // Empty result on a normal request: the user is shown the no-devices error screen and
            // the operation is cleaned up. For a cache update, the else branch below only drops
            // the cached directive and shows nothing.
            logger.logi("onSuccess()", "Entity list is null or empty. Invoking no device found error screen");
            FragmentUtils.showDevicesNotFoundErrorScreen(smartHomeEventContext.getContext());
            PresenterDashboardUtils.cleanup(smartHomeEventContext);
        } else {
            // Clean up from directive cache in case the entity list is empty.
            ContextUtils.cleanFromDirectiveCache(ContextUtils.createDirectiveContextFromEventContext(smartHomeEventContext, entityList));
        }
    }

    /**
     * This method sends FetchState event to fetch states for devices/groups
     * @param smartHomeEventContext
     * @param entityList
     */
    private void preFetchStates(final SmartHomeEventContext smartHomeEventContext, final List<BaseSmartHomeEntity> entityList) {
        String methodTag = "preFetchStates";
        JSONArray entityIds = new JSONArray();
        // On large screens every entity, header included, is fetched.
        List<BaseSmartHomeEntity> entitiesToPreFetchStates = entityList;

        if (smartHomeEventContext.getContext().getResources().getBoolean(R.bool.small_screen)) {
            // subList gives a view of at most the first five entries. Example: 8 entities give
            // indices 0 to 4, and 3 entities give all 3. entityList is not changed afterwards, so
            // the view stays valid.
            entitiesToPreFetchStates = entityList.subList(0, Math.min(entityList.size(), SMALL_SCREEN_DASHBOARD_DEVICES));
        }

        // Each entity type supplies its own id: devices give their entity id and groups their
        // group id. Any other entity type is skipped.
        for (BaseSmartHomeEntity entity : entitiesToPreFetchStates) {
            if (entity instanceof SmartHomeDevice) {
                entityIds.put(((SmartHomeDevice) entity).getEntityId());
            } else if (entity instanceof SmartHomeGroup) {
                entityIds.put(((SmartHomeGroup) entity).getGroupId());
            } else if (entity instanceof SmartHomeGlobalControl) {
                // Same id that addHeaderEntity passes to dataProvider.get to obtain the global
                // control header.
                entityIds.put("global");
            }
        }

        // The ids were all added as strings, so getString succeeds for each one. The catch only
        // logs, and any ids read before a failure are still sent.
        final List<String> entityIdList = new ArrayList<>();
        try {
            for (int i = 0; i < entityIds.length(); i++) {
                entityIdList.add(entityIds.getString(i));
            }
        } catch (JSONException e) {
            logger.loge(methodTag, "JSONException while getting entity ids");
        }
        // A SIP invocation keeps the triggering event's time. When the context carries both an
        // event payload and a view id, -1 is sent instead.
        long invocationEventTime = smartHomeEventContext.getContextMetaData().getEventTime();
        if (!StringUtils.isEmpty(smartHomeEventContext.getEventPayload()) &&
                !StringUtils.isEmpty(smartHomeEventContext.getViewId())) {
            invocationEventTime = -1L;  // Not a SIP invocation
        }

        final Context context = smartHomeEventContext.getContext();
        // Fresh metadata for the fetch. It keeps the source info of the request but is stamped
        // with the current time, not the original event time.
        final EventContextMetaData eventContextMetaData = new EventContextMetaData();
        eventContextMetaData.setSourceInfo(smartHomeEventContext.getContextMetaData().getSourceInfo());
        eventContextMetaData.setEventTime(System.currentTimeMillis());
        eventContextMetaData.setSipInvocationEventTime(invocationEventTime);
        eventContextMetaData.setInteractionLabel("fetch_entity_state");
        eventContextMetaData.setSipInvocationLabel(FetchStatesUtils.getVersionedMetricProgramName(context));

        // The list token is copied so the FetchState response can be tied back to the session
        // showing this list. FetchEntityStateNotifier compares it with the active session id.
        final SmartHomeEventContext fetchStateEventContext = SmartHomeEventContext.builder(context)
                .withListToken(smartHomeEventContext.getListToken())
                .withContextMetaData(eventContextMetaData)
                .withEventType(GLORIA_EVENT_TYPE_FETCH_STATE)
                .build();
        fetchStateEventContext.setData(entityIdList);
        fetchStateEventContext.setPresenterOperation("fetch_entity_state");

        // Entity ids travel as the context's data, not as entities.
        FetchStatesUtils.preFetchStatesForRecents(fetchStateEventContext, false);

    }

    /**
     * Call data provider to clear out the entity list in case of failure
     * @param smartHomeEventContext input event context object
     */
    @Override
    public void onFailure(final SmartHomeEventContext smartHomeEventContext) {
        // No error screen is shown here; the presenter state is only cleaned up.
        PresenterDashboardUtils.cleanup(smartHomeEventContext);
    }

    /**
     * Call to cleanup data provider
     * @param smartHomeEventContext input event context object
     */
    @Override
    public void onUpdate(final SmartHomeEventContext smartHomeEventContext) {
        // An update is treated like a failure: cleanup only, with no directive sent.
        PresenterDashboardUtils.cleanup(smartHomeEventContext);
    }

    /**
     * Inserts at most one header at index 0. The list is modified in place, and when no rule
     * applies it is left untouched.
     */
    private void addHeaderEntity(final List<BaseSmartHomeEntity> entityList, final SmartHomeEventContext smartHomeEventContext) {
        logger.methodEntry("addHeaderEntity");
        final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(smartHomeEventContext.getContext()).getDataProvider();
        // Assumes the template data is a SIPTemplateContext; any other type fails this cast.
        SIPTemplateContext templateContext = (SIPTemplateContext) smartHomeEventContext.getTemplateData();
        // Lists opened from the SYSUI event source never get a header.
        if (!EventSource.SYSUI.equals(templateContext.getEventSource())) {
            if (templateContext.getNavigationType() == SIPNavigationType.NAVIGATION_TYPE_BY_DEVICES && shouldShowGlobalControl(entityList)) {
                logger.logi("addHeaderEntity", "Adding Global control for devices list");
                // Device navigation uses the global control header, looked up by the fixed id
                // "global" and inserted without a null check.
                entityList.add(0, dataProvider.get("global"));
            } else if (templateContext.getNavigationType() == SIPNavigationType.NAVIGATION_TYPE_GROUPS) {
                // Group navigation uses the group entity as the header, and only when one of the
                // filters names a group.
                List<Filter> filterList =  smartHomeEventContext.getEntityFilter();
                DevicesInGroupFilter devicesInGroupFilter = getDevicesInGroupFilter(filterList);

                if (devicesInGroupFilter != null && shouldShowGlobalControl(entityList)) {
                    // The header is the group whose members were filtered, looked up by the
                    // filter's group id. A missing group leaves the list unchanged.
                    final BaseSmartHomeEntity header = dataProvider.get(devicesInGroupFilter.getGroupId());
                    if (header != null) {
                        logger.logi("addHeaderEntity", "Adding group entity to devices in a group list");
                        entityList.add(0, header);
                    }
                }
            }
        }
    }

    private DevicesInGroupFilter getDevicesInGroupFilter(final List<Filter> filterList) {
        // Null or empty filters mean no group header. Otherwise the first DevicesInGroupFilter
        // found wins.
        if (filterList == null || filterList.size() == 0) return null;
        for (Filter filter : filterList) {
            if (filter instanceof DevicesInGroupFilter) {
                return (DevicesInGroupFilter) filter;
            }
        }
        return null;
    }

    /**
     * Counts only SmartHomeDevice entries that are power controllable. Groups, the global control
     * and other devices are ignored.
     */
    private boolean shouldShowGlobalControl(final List<BaseSmartHomeEntity> entityList) {
        // Check the count of devices that are power controllable, devices that are not power controllable should be ignored while taking device count
        int powerControllableDeviceCount = 0;
        boolean shouldShowGlobalControl = false;

        for (BaseSmartHomeEntity entity : entityList) {
            if (entity instanceof SmartHomeDevice) {
                SmartHomeDevice device = (SmartHomeDevice) entity;
                if (device.isPowerControllable()) {   // Increment device count only if device is power controllable
                    powerControllableDeviceCount++;
                }
            }
            // Returns as soon as the threshold is reached. Example: [lamp(power), sensor(no
            // power), plug(power)] reaches a count of 2 at the plug and returns true.
            if (powerControllableDeviceCount >= MIN_POWER_CONTROLLABLE_DEVICE_COUNT_FOR_GLOBAL_CONTROL){
                shouldShowGlobalControl = true;
                break;
            }
        }
        return shouldShowGlobalControl;
    }

}
