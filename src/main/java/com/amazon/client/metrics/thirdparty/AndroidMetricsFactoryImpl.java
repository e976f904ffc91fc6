/*
 * Supplies one shared Android metrics factory that always records metrics and gets its metrics
 * service, once, from a generic service adapter built with the context given at first creation.
 */
package com.amazon.client.metrics.thirdparty;

import android.content.Context;

/**
 * MetricFactory implementation for the Android platform
 */
public class AndroidMetricsFactoryImpl extends AbstractMetricsFactoryImpl {

    private final Context mContext;

    /**
     * Gets the singleton instance.
     *
     * @return A singleton instance.
     */
    public static synchronized MetricsFactory getInstance(Context context) {

        // Only the first caller's context is kept; contexts passed on later calls are ignored.
        if (sMetricsFactory == null) {
            sMetricsFactory = new AndroidMetricsFactoryImpl(context);
        }

        return sMetricsFactory;
    }

    @Override
    protected IMetricsService getService() {
        // The service is fetched on first use and then reused for later calls.
        if (sMetricsService == null) {
            // If none exists, we create one
            GenericMetricsServiceAdapter genericMetricsServiceAdapter = GenericMetricsServiceAdapter.getInstance(mContext);
            sMetricsService = genericMetricsServiceAdapter.getMetricsService();
        }
        return sMetricsService;
    }

    private AndroidMetricsFactoryImpl (Context context) {
        mContext = context;
    }

    @Override
    protected boolean shouldRecordMetrics() {
        return true;
    }

}
