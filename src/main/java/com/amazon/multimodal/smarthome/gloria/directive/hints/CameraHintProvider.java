/*
 * Builds a hint naming a camera from the user's smart home entities, or returns an empty string
 * when there is none. getHint rejects a null or empty list, reads the wakeword with
 * wakeword_default as its fallback, and asks getCameraDevicesToShowHints which cameras to mention.
 * That helper keeps only camera entities and, when there are several, either keeps them all or
 * cuts them down to one random camera, depending on a feature check. The size of the final list
 * picks both the plural form of the hint and the count metric that publishAlexaHintMetrics sends.
 */
package com.amazon.multimodal.smarthome.gloria.directive.hints;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.filter.ApplianceTypeFilter;
import com.amazon.multimodal.smarthome.commons.utils.WakewordRetrieverUtils;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerMetricUtils;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Provides hints for camera devices
 */
public class CameraHintProvider extends StaticHintProvider {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ",
            CameraHintProvider.class.getSimpleName());

    @Override
    public String getHint(final Context context, final List<BaseSmartHomeEntity> smartHomeEntityList) {
        final String methodName = "getHint";
        String hintString = "";
        // Returning an empty string rather than null lets SmartHomeHintUtils move on to the next
        // provider.
        if ((smartHomeEntityList == null) || (smartHomeEntityList.size() == 0)) {
            logger.logw(methodName, "Null or empty entity list");
        } else {
            String wakeWord = WakewordRetrieverUtils.getInstance(context).getWakeword(
                    context.getString(R.string.wakeword_default));
            //Filter cameraDevicesList from Devices list
            List<BaseSmartHomeEntity> cameraDevicesList = getCameraDevicesToShowHints(context, smartHomeEntityList);
            logger.logi(methodName, "Number of camera devices: " + cameraDevicesList.size());
            // Zero cameras leave the hint empty and publish no metric.
            if (cameraDevicesList.size() > 0) {
                // Plurals resource: the hint differs between a single camera and multiple cameras
                String entityName = cameraDevicesList.get(0).getName();
                // The quantity picks the plural form, but the name argument is always the first
                // camera in the list. For example, three cameras with the feature on give the
                // multiple form naming the first camera. With the feature off, the list holds one
                // random camera, so the single form is used.
                hintString = context.getResources().getQuantityString(R.plurals.alexa_hints,
                        cameraDevicesList.size(),
                        context.getString(R.string.alexa_hint_mic_symbol),
                        wakeWord,
                        entityName
                );
                // The metric uses the same size as the plural lookup, so it records which form was
                // actually shown.
                publishAlexaHintMetrics(context, cameraDevicesList.size());
            }
        }

        return hintString;
    }

    /**
     * Provides camera device(s) for hint. Depending on the number of camera(s) on user's account
     * and the availability of the multi-camera hint weblab, this method can build a list of one or
     * multiple camera devices. Otherwise, it returns an empty list
     *
     * @param context - Context used to get handle to resources
     * @param smartHomeEntityList - List of smart home entities
     * @return list of camera devices or an empty list
     */
    private List<BaseSmartHomeEntity> getCameraDevicesToShowHints(final Context context,
                                                                  final List<BaseSmartHomeEntity> smartHomeEntityList) {
        final String methodName = "getCameraDevicesToShowHints";

        // A new filter is built on every call and set to the CAMERA type string before filtering,
        // so no filter state carries over between calls.
        ApplianceTypeFilter applianceTypeFilter = new ApplianceTypeFilter();
        applianceTypeFilter.getFilterSet().add(ApplianceType.CAMERA.toString());
        List<BaseSmartHomeEntity> cameraDevicesList = applianceTypeFilter.filter(smartHomeEntityList);

        int numberOfCameraDevices = cameraDevicesList.size();
        logger.logi(methodName, "Number of camera devices: " + numberOfCameraDevices);

        // Zero or one camera is returned unchanged, so the feature check only runs when there are
        // two or more.
        if (numberOfCameraDevices == 1 || numberOfCameraDevices == 0) {
            logger.logi(methodName, "No or only one camera in user account, returning camera device as a list");
        } else if (isMultipleCameraHintWeblabEnabled(context)) {
            logger.logi(methodName, "Multiple camera hint weblab is enabled, returning camera devices list");
        } else {
            logger.logi(methodName, "Multiple camera hint weblab is disabled, "
                    + "returning random camera device as a list");
            // Randomly choose camera device out of the camera device list
            cameraDevicesList = Arrays.asList(cameraDevicesList.get(new Random().nextInt(cameraDevicesList.size())));
        }

        return cameraDevicesList;
    }

    /**
     * Check WEBLAB Feature is enabled for showing camera hint based on number of camera device.
     * @param context Context used to get handle to resources
     * @return true if enabled, false if not enabled
     */
    private boolean isMultipleCameraHintWeblabEnabled(final Context context) {
        final String methodName = "isMultipleCameraHintWeblabEnabled";
        // Nothing is cached, so each qualifying getHint call asks WeblabUtil again and logs the
        // answer.
        final boolean isWeblabEnabled = WeblabUtil.IS_WEBLAB_ENABLED(
                context,
                "DEVICE_MULTIMODAL_SMARTHOME_DASHBOARD_MULTIPLE_CAMERAS_HINT_SUPPORT_237807");
        logger.logi(methodName, "isWeblabEnabled: " + isWeblabEnabled);
        return isWeblabEnabled;
    }

    /**
     * Publishes alexa hint optimization metrics
     *
     * @param context               - App's context
     * @param numberOfCameraDevices - The number of cameras discovered
     */
    private void publishAlexaHintMetrics(final Context context, final int numberOfCameraDevices) {
        // getHint only calls this with a size of 1 or more, and every size above one maps to the
        // multiple-camera metric.
        switch (numberOfCameraDevices) {
            case 0:
                break;
            case 1:
                DirectiveHandlerMetricUtils.publishCountMetric(context,
                        "SmartHomeDashboardHints",
                        "SmartHomeDashboardHint_SingleCamera");
                break;
            default:
                DirectiveHandlerMetricUtils.publishCountMetric(context,
                        "SmartHomeDashboardHints",
                        "SmartHomeDashboardHint_MultipleCameras");
        }
    }
}
