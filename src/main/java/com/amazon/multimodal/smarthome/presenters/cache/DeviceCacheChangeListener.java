/*
 * Rebuilds a recents device-list request whenever the device cache changes, and runs it against
 * the cache only. getInstance keeps one shared listener that holds the first Context it was given.
 * onCacheUpdate calls updateCachedDirective, which builds a SmartHomeEventContext flagged as an
 * update-cache directive and gives it SIP template data for the recents navigation type. It then
 * sets the fetch_device_list operation and a DisplayDeviceListNotifier sorting by MRU, and hands
 * the context to FetchDevicesCapability with CACHE_ONLY.
 */
package com.amazon.multimodal.smarthome.presenters.cache;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.cache.CacheUpdateListeners;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.request.RequestCachePolicy;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.capabilities.FetchDevicesCapability;
import com.amazon.multimodal.smarthome.presenters.notifiers.DisplayDeviceListNotifier;
import com.amazon.multimodal.smarthome.presenters.sorting.SortingPolicy;
import com.amazon.multimodal.smarthome.presenters.utils.WeblabUtil;

/**
 * MultiModal Smarthome DeviceCache change listener.
 */
public class DeviceCacheChangeListener implements CacheUpdateListeners {
    private static DeviceCacheChangeListener sInstance;
    private Context mContext;
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            DeviceCacheChangeListener.class.getSimpleName());

    private DeviceCacheChangeListener(final Context context) {
        mContext = context;
    }

    /**
     * Creates the instance on the first call only, so later callers get the listener bound to the
     * first caller's Context and their own argument is ignored.
     */
    public static DeviceCacheChangeListener getInstance(final Context context) {
        if (null == sInstance) {
            sInstance = new DeviceCacheChangeListener(context);
        }

        return sInstance;
    }

    @Override
    public void onCacheUpdate() {
        logger.methodEntry("onCacheUpdate");
        updateCachedDirective();
    }

    /**
     * Returns the context it built, but the fetch results don't come back here:
     * FetchDevicesCapability delivers them later to the DisplayDeviceListNotifier set on that
     * context.
     */
    protected SmartHomeEventContext updateCachedDirective() {
        WeblabUtil.initWeblab(mContext,null,false);
        SmartHomeEventContext eventContext = SmartHomeEventContext.builder(mContext)
                .withListToken(DirectiveHandlerUtils.getInstance().
                        generateListToken("sip_list_template.json"))
                .withNavigationId("GET_ENTITIES_MRU")
                .withIsUpdateCacheDirective(true).build();
        eventContext.setTemplateData(new SIPTemplateContext(eventContext.getContext())
                .withNavigationType(SIPNavigationType.NAVIGATION_TYPE_RECENTS)
                .withEventSource(EventSource.SYSUI));
        eventContext.setPresenterOperation("fetch_device_list");
        DisplayDeviceListNotifier notifier = new DisplayDeviceListNotifier();
        notifier.setSortingPolicy(SortingPolicy.MRU);
        eventContext.setOperationNotifier(notifier);
        // The two-argument overload passes CACHE_ONLY to the list request through setCachePolicy.
        // With no network, the capability returns false without sending a request, and this method
        // still returns the context.
        new FetchDevicesCapability().handleRequest(eventContext, RequestCachePolicy.CACHE_ONLY);
        return eventContext;
    }
}
