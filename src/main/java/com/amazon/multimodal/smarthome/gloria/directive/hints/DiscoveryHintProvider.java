/*
 * Produces a hint suggesting the user ask for new devices to be discovered. Unlike the camera and
 * dashboard providers, it has no condition and ignores the entity list. It publishes its count
 * metric and formats the hint on every call, which makes it the provider that still yields text
 * when the others return empty.
 */
package com.amazon.multimodal.smarthome.gloria.directive.hints;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.utils.WakewordRetrieverUtils;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerMetricUtils;

import java.util.List;

/**
 * Provides a hint for users to discover new devices
 */
public class DiscoveryHintProvider extends StaticHintProvider {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ",
            DiscoveryHintProvider.class.getSimpleName());

    /**
     * Returns a string asking the user to ask Alexa to discover new devices.
     * Uses string resource R.string.alexa_hints_default
     *
     * @param context              the app context to be used to access Resources object.
     * @param smartHomeEntityList  list of all Smart Home entities in Dashboard
     * @return string requesting the user to discover new devices
     */
    @Override
    public String getHint(Context context, List<BaseSmartHomeEntity> smartHomeEntityList) {
        logger.methodEntry("getHint");

        // Because nothing here can return early, this metric is sent before the string is built on
        // every call.
        DirectiveHandlerMetricUtils.publishCountMetric(context,
                "SmartHomeDashboardHints",
                "SmartHomeDashboardHint_DiscoverDevices");

        WakewordRetrieverUtils wakewordRetrieverUtils = WakewordRetrieverUtils.getInstance(context);
        String wakeword = wakewordRetrieverUtils.getWakeword(context.getString(R.string.wakeword_default));

        // The mic symbol is the first format argument and the wakeword is the second.
        return context.getResources().getString(R.string.alexa_hints_default,
                context.getString(R.string.alexa_hint_mic_symbol),
                wakeword
        );
    }
}
