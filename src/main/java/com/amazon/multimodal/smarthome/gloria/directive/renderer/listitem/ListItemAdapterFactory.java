/*
 * Picks the list item adapter that matches the runtime class of an entity to render. Devices,
 * groups, global controls and appliance types each get their own adapter wrapping the entity.
 * Anything else yields no adapter.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.listitem;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

public class ListItemAdapterFactory {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ", SmartHomeDeviceListItemAdapter.class.getSimpleName());
    public static ListItemAdapter getListItemAdapter(Object renderEntity) {
        ListItemAdapter listItemAdapter = null;
        // Checks run in this order and the first match wins; a null entity matches none of them
        // and falls through to the warning.
        if (renderEntity instanceof SmartHomeDevice) {
            listItemAdapter = new SmartHomeDeviceListItemAdapter((SmartHomeDevice) renderEntity);
        } else if (renderEntity instanceof SmartHomeGroup) {
            listItemAdapter = new SmartHomeGroupListItemAdapter((SmartHomeGroup) renderEntity);
        } else if (renderEntity instanceof SmartHomeGlobalControl) {
            listItemAdapter = new SmartHomeGlobalControlListItemAdapter((SmartHomeGlobalControl) renderEntity);
        } else if (renderEntity instanceof ApplianceType) {
            listItemAdapter = new ApplianceTypeListItemAdapter((ApplianceType) renderEntity);
        } else {
            logger.logw("getListItemAdapter", "Unsupported entity type identified. Ignoring entity");
        }
        // Null for unsupported or null input, so callers must check the result before calling
        // getListItem.
        return listItemAdapter;
    }
}
