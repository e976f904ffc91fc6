/*
 * Renders one smart home device as a list row. The device is captured at construction. getListItem
 * builds a SmartHomeDeviceJsonSerializer over it and the directive context, enabling text,
 * identity, state, icon, thermostat, group, click and confirmation fields. It then logs the
 * resulting JSON and wraps it with the row index, directive token and device name into a ListItem.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.listitem;

import com.amazon.multimodal.gloria.listrenderer.ListItem;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.BaseSmartHomeEntityJsonSerializer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.GloriaListItemAdapter;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.SmartHomeDeviceJsonSerializer;

import java.io.IOException;

public class SmartHomeDeviceListItemAdapter implements ListItemAdapter {

    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ", SmartHomeDeviceListItemAdapter.class.getSimpleName());
    SmartHomeDevice mSmartHomeDevice = null;

    /**
     * The device must be non-null, because the constructor reads its name for logging right away.
     */
    public SmartHomeDeviceListItemAdapter(SmartHomeDevice smartHomeDevice){
        mSmartHomeDevice = smartHomeDevice;
        logger.logd("SmartHomeDeviceListItemAdapter", "Device Name: " + mSmartHomeDevice.getName());
    }

    @Override
    public ListItem getListItem(SmartHomeDirectiveContext directiveContext, int index) {
        ListItem listItem = null;
        try {
            // The cast around the inner chain makes withGroups, withClickable and withConfirmation
            // resolve against SmartHomeDeviceJsonSerializer; the finished builder is then stored
            // as the base serializer type.
            BaseSmartHomeEntityJsonSerializer serializer = ((SmartHomeDeviceJsonSerializer) new SmartHomeDeviceJsonSerializer(mSmartHomeDevice,
                    directiveContext)
                    .withMetadata()
                    .withBackground()
                    .withPrimaryText()
                    .withSecondaryText()
                    .withEntityId()
                    .withEntityType()
                    .withChecked()
                    .withIconDrawable()
                    .withDeviceCategory()
                    .withThermostatState()
                    .withControlVisibility())
                    .withGroups()
                    .withClickable()
                    .withConfirmation();

            logger.logd("getListItem", "json: " + serializer.toJson());
            listItem = new GloriaListItemAdapter(serializer,
                    index,
                    directiveContext.getToken(),
                    mSmartHomeDevice.getName()).toListItem();
        } catch (IOException e) {
            // Failure is logged with the device entity id, and null is returned instead of a row.
            logger.loge("getListItem", "Failed to create model for Device:" + mSmartHomeDevice.getEntityId());
        }
        return listItem;
    }
}
