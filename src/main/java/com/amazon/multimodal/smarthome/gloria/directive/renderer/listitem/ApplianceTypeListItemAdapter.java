/*
 * Turns one ApplianceType into a rendered list row. The adapter keeps the type from construction.
 * Each getListItem call builds a fresh JSON serializer from that type and the directive context,
 * then wraps it with the row index, the directive token and the lowercased type name into a
 * ListItem.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.listitem;

import com.amazon.multimodal.gloria.listrenderer.ListItem;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.ApplianceTypeJsonSerializer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.GloriaListItemAdapter;

import java.io.IOException;

public class ApplianceTypeListItemAdapter implements ListItemAdapter {
    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ", ApplianceTypeListItemAdapter.class.getSimpleName());
    /**
     * Set once in the constructor and read on every getListItem call, so one adapter can render
     * its row repeatedly.
     */
    private ApplianceType mApplianceType;

    public ApplianceTypeListItemAdapter(ApplianceType applianceType) {
        mApplianceType = applianceType;
        logger.logd("ApplianceTypeListItemAdapter", "Appliance Type: " + mApplianceType);
    }

    @Override
    public ListItem getListItem(SmartHomeDirectiveContext directiveContext, int index) {
        ListItem listItem = null;
        try {
            ApplianceTypeJsonSerializer serializer = new ApplianceTypeJsonSerializer(mApplianceType, directiveContext)
                    .withEntityType()
                    .withDeviceCategory()
                    .withEntityId()
                    .withPrimaryText();
            // The JSON string is built on every call, whatever the log level, because the argument
            // is computed before logd runs.
            logger.logd("getListItem", "json: " + serializer.toJson());
            listItem = new GloriaListItemAdapter(serializer,
                    index,
                    directiveContext.getToken(),
                    mApplianceType.toString().toLowerCase()).toListItem();
        } catch (IOException e) {
            // On IOException the error is only logged and null is returned, so callers must cope
            // with a missing row.
            logger.loge("getListItem", "Failed to create model for appliance type:" + mApplianceType);
        }
        return listItem;
    }
}
