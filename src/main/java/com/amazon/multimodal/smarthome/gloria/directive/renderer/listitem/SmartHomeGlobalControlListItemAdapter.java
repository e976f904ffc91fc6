/*
 * Renders one smart home global control as a list row. getListItem builds a
 * SmartHomeGlobalControlJsonSerializer over the stored control and the directive context, turning
 * on metadata, id, type, primary text, background, icon, checked state, control visibility and
 * click handling. It then wraps the serializer with the row index, directive token and control
 * name into a ListItem.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.listitem;

import com.amazon.multimodal.gloria.listrenderer.ListItem;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.BaseSmartHomeEntityJsonSerializer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.GloriaListItemAdapter;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.SmartHomeGlobalControlJsonSerializer;

import java.io.IOException;

public class SmartHomeGlobalControlListItemAdapter implements ListItemAdapter {

    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ", SmartHomeGlobalControlListItemAdapter.class.getSimpleName());
    /**
     * Assigned once in the constructor and read on every getListItem call, for the serializer, the
     * row name and the error message.
     */
    SmartHomeGlobalControl mSmartHomeGlobalControl;

    public SmartHomeGlobalControlListItemAdapter(SmartHomeGlobalControl smartHomeGlobalControl){
        mSmartHomeGlobalControl = smartHomeGlobalControl;
    }

    @Override
    public ListItem getListItem(SmartHomeDirectiveContext directiveContext, int index) {
        ListItem listItem = null;
        try {
            // Each nested cast re-types the chain as SmartHomeGlobalControlJsonSerializer so the
            // next call resolves against that class; unlike the device and group adapters, no JSON
            // is logged before wrapping.
            BaseSmartHomeEntityJsonSerializer serializer = ((SmartHomeGlobalControlJsonSerializer) ((SmartHomeGlobalControlJsonSerializer) ((SmartHomeGlobalControlJsonSerializer) new SmartHomeGlobalControlJsonSerializer(mSmartHomeGlobalControl,
                    directiveContext)
                    .withMetadata()
                    .withEntityId()
                    .withEntityType()
                    .withPrimaryText()
                    .withBackground())
                    .withIconDrawable())
                    .withChecked()
                    .withControlVisibility())
                    .withClickable();
            listItem = new GloriaListItemAdapter(serializer, index, directiveContext.getToken(),
                    mSmartHomeGlobalControl.getName()).toListItem();
        } catch (IOException e) {
            // An IOException leaves listItem null, and that null is what the caller receives.
            logger.loge("createGlobalControlModel",
                    "Failed to create model for Device:" + mSmartHomeGlobalControl.getEntityId());
        }
        return listItem;
    }
 }
