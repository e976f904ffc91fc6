/*
 * Produces a hint suggesting the user open their smart home dashboard, gated by a feature check.
 * The entity list is ignored. When the check fails, the method returns an empty string so the
 * caller tries another provider. When it passes, a count metric is published and the hint is
 * formatted with the mic symbol and the wakeword, falling back to wakeword_default.
 */
package com.amazon.multimodal.smarthome.gloria.directive.hints;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.utils.WakewordRetrieverUtils;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerMetricUtils;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import java.util.List;

/**
 * Provides a hint for user to show the Smart Home dashboard
 */
public class DashboardHintProvider extends StaticHintProvider {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ",
            DashboardHintProvider.class.getSimpleName());

    /**
     * Returns a string asking the user to show their Smart Home.
     * Uses string resource R.string.alexa_hints_show_smarthome
     *
     * @param context              the app context to be used to access Resources object.
     * @param smartHomeEntityList  list of all Smart Home entities in Dashboard
     * @return string requesting the user to show dashboard, or an empty string if the weblab is disabled
     */
    @Override
    public String getHint(Context context, List<BaseSmartHomeEntity> smartHomeEntityList) {
        logger.methodEntry("getHint");
        String hintString = "";
        // The metric is published only on this path, so it counts hints actually produced rather
        // than calls.
        if (isShowDashboardHintWeblabEnabled(context)) {
            DirectiveHandlerMetricUtils.publishCountMetric(context,
                    "SmartHomeDashboardHints",
                    "SmartHomeDashboardHint_ShowDashboard");

            WakewordRetrieverUtils wakewordRetrieverUtils = WakewordRetrieverUtils.getInstance(context);
            String wakeword = wakewordRetrieverUtils.getWakeword(context.getString(R.string.wakeword_default));

            // Argument order matters: the mic symbol is the first format argument and the wakeword
            // is the second.
            hintString = context.getResources().getString(R.string.alexa_hints_show_smarthome,
                    context.getString(R.string.alexa_hint_mic_symbol),
                    wakeword
            );
        }
        return hintString;
    }

    /**
     * Check WEBLAB Feature is enabled for showing dashboard hint.
     * @param context Context used to get handle to resources
     * @return true if enabled, false if not enabled
     */
    private boolean isShowDashboardHintWeblabEnabled(final Context context) {
        final String methodName = "isShowDashboardHintWeblabEnabled";
        // There is no caching, so every getHint call repeats this check and logs its result.
        final boolean isWeblabEnabled = WeblabUtil.IS_WEBLAB_ENABLED(
                context,
                "DEVICE_MULTIMODAL_SMARTHOME_SHOW_DASHBOARD_HINT_248540");
        logger.logi(methodName, "isWeblabEnabled: " + isWeblabEnabled);
        return isWeblabEnabled;
    }
}
