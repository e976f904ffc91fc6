/*
 * Publishes count metrics through MetricsUtils under a fixed program name and source. The last
 * argument marks each metric as Count, Success or Failed, taking the operation name from the
 * caller.
 */
package com.amazon.multimodal.smarthome.capabilities.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

public class MetricsHelper {
    public boolean publishCountMetrics(Context context,String operation){
        MetricsUtils.publishCountMetric(context,"MultiModalSmartHome","com.amazon.gloria.smarthome",operation,"Count");
        // Every method here returns true whatever happens inside publishCountMetric, so the result
        // carries no outcome.
        return true;
    }
    public boolean publishSuccessMetrics(Context context,String operation){
        MetricsUtils.publishCountMetric(context,"MultiModalSmartHome","com.amazon.gloria.smarthome",operation,"Success");
        return true;
    }
    public boolean publishFailureMetrics(Context context,String operation){
        MetricsUtils.publishCountMetric(context,"MultiModalSmartHome","com.amazon.gloria.smarthome",operation,"Failed");
        return true;
    }
}
