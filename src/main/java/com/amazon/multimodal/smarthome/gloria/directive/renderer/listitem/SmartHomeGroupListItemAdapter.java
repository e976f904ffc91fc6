/*
 * Renders one smart home group as a list row. getListItem builds a SmartHomeGroupJsonSerializer
 * from the stored group and the directive context, enabling text, identity, background, icon,
 * checked and selected state, category, control visibility and click handling. It then wraps the
 * serializer with the row index, directive token and group name into a ListItem.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.listitem;

import com.amazon.multimodal.gloria.listrenderer.ListItem;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.BaseSmartHomeEntityJsonSerializer;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.GloriaListItemAdapter;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer.SmartHomeGroupJsonSerializer;

import java.io.IOException;

public class SmartHomeGroupListItemAdapter implements ListItemAdapter {

    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ", SmartHomeGroupListItemAdapter.class.getSimpleName());
    SmartHomeGroup mSmartHomeGroup = null;

    public SmartHomeGroupListItemAdapter(SmartHomeGroup smartHomeGroup){
        mSmartHomeGroup = smartHomeGroup;
    }

    @Override
    public ListItem getListItem(SmartHomeDirectiveContext directiveContext, int index) {
        ListItem listItem = null;

        // Used only as the log tag when building the row fails.
        String method = "createGroupModel";

        try {
            // The cast after withBackground lets the remaining builder calls, including
            // withIsSelected, resolve on SmartHomeGroupJsonSerializer.
            BaseSmartHomeEntityJsonSerializer serializer = ((SmartHomeGroupJsonSerializer) new SmartHomeGroupJsonSerializer(mSmartHomeGroup,
                    directiveContext)
                    .withMetadata()
                    .withEntityId()
                    .withEntityType()
                    .withPrimaryText()
                    .withSecondaryText()
                    .withBackground())
                    .withIconDrawable()
                    .withChecked()
                    .withDeviceCategory()
                    .withControlVisibility()
                    .withIsSelected()
                    .withClickable();
            listItem = new GloriaListItemAdapter(serializer, index, directiveContext.getToken(),
                    mSmartHomeGroup.getName()).toListItem();

        } catch (IOException e) {
            // The logged id is derived from the group id through EntityUtils, and null is returned
            // in place of the row.
            logger.loge(method, "Failed to create model for Group with entityId :"
                    + EntityUtils.getGroupEntityId(mSmartHomeGroup.getGroupId()));
        }
        return listItem;
    }
}
