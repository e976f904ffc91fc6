/*
 * Serializes a group of smart-home devices for rendering, deriving most keys from the member
 * devices rather than from the group itself. Each with* method writes keys through the inherited
 * put and returns this for chaining. The group counts as stateful when at least one member is a V3
 * light, smart plug or switch, while power controls are shown when any member is one of those
 * types, whatever its version. Checked state and its text come from counts of members whose power
 * state is ON or OFF.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer;

import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;

public class SmartHomeGroupJsonSerializer extends BaseSmartHomeEntityJsonSerializer<SmartHomeGroup, SmartHomeGroupJsonSerializer> {

    /**
     * Written only as true when the group is selected; otherwise the key is absent.
     */
    private static final String FIELD_GROUP_SELECTED = "groupSelected";

    public SmartHomeGroupJsonSerializer(final SmartHomeGroup entity, final SmartHomeDirectiveContext context) {
        super(entity, context);
    }

    @Override
    public SmartHomeGroupJsonSerializer withEntityId() {
        put("entityId", getEntity().getGroupId());
        return self();
    }

    /**
     * Serialize the entity category. {@inheritDoc}
     */
    @Override
    public SmartHomeGroupJsonSerializer withEntityType() {
        // Defaults to stateless, e.g. a V2 light plus a V3 thermostat stays stateless, while
        // adding one V3 switch makes it stateful; an empty group is stateless.
        String entityType = "stateless_power_entity";
        if (isGroupStateful()) {
            entityType = "stateful_power_entity";
        }
        put("entityType", entityType);
        return self();
    }

    @Override
    public SmartHomeGroupJsonSerializer withIconDrawable() {
        // groups that are not stateful use the generic group icon
        if (isGroupStateful()) {
            // Stateful groups defer to the base icon; all others get the fixed generic group icon.
            return super.withIconDrawable();
        }
        put("iconDrawable", "@Gloria.drawable.f_ic_smart_group");

        return self();
    }

    /**
     * Serialize the entity is check or not. {@inheritDoc}
     */
    @Override
    public SmartHomeGroupJsonSerializer withChecked() {
        super.withChecked();
        // in group, checked state = one of device is checked
        int groupHasCheckedDeviceCount = EntityUtils.getCountOfDevicesWithState(getEntity(),
                "Alexa.PowerController", SmartHomeEntityPowerState.PowerState.ON);
        // The group is checked when at least one member is ON, e.g. 1 of 3 lights on gives checked
        // true.
        boolean isChecked = groupHasCheckedDeviceCount > 0;
        put("checked", isChecked);

        // if any device is off, use the variable devices text for the checked state
        int groupHasUncheckedDeviceCount = EntityUtils.getCountOfDevicesWithState(getEntity(),
                "Alexa.PowerController", SmartHomeEntityPowerState.PowerState.OFF);
        // If any member is OFF the variable-devices text is used, e.g. 2 ON and 1 OFF; only when
        // no member is OFF is the standard checked text used. Members in neither state count
        // toward neither total.
        String stateCheckedText = groupHasUncheckedDeviceCount > 0 ?
                getContext().getString(R.string.stateTextVariableDevicesChecked) :
                getContext().getString(com.amazon.multimodal.smarthome.gloria.directive.handler.R.string.state_checked_text);
        put("stateTextChecked", stateCheckedText);
        return self();
    }

    /**
     * Serialize the group secondary text base on group devices' count {@inheritDoc}
     */
    @Override
    public SmartHomeGroupJsonSerializer withSecondaryText() {
        // secondary text use plural format according to the group device count
        int devicesInGroup = getEntity().getGroupDevices().size();
        // The count is passed twice, once to choose the plural form and once as the format
        // argument, e.g. 3 devices selects the plural form showing 3; an empty group uses the zero
        // count.
        String secondaryText = getContext().getResources()
                .getQuantityString(R.plurals.group_secondary_text, devicesInGroup, devicesInGroup);
        put("secondaryText", secondaryText);
        return self();
    }

    /**
     * Serialize the group category based on its appliance type, lower-cased. {@inheritDoc}
     */
    public SmartHomeGroupJsonSerializer withDeviceCategory() {
        // Both keys hold the group's raw appliance type lower-cased, with no localization lookup.
        put("deviceCategory", getEntity().getApplianceType().toLowerCase());
        put("deviceCategoryLocalized", getEntity().getApplianceType().toLowerCase());
        return self();
    }

    /**
     * Serialize the group power control visibility property. Power controls are hidden when no
     * device in the group is power capable. {@inheritDoc}
     */

    @Override
    public SmartHomeGroupJsonSerializer withControlVisibility() {
        // check if any device in group can show power controls
        final boolean shouldShowControl = shouldShowPowerControls();
        // Computed from member types only, so a group of V2 lights still shows power controls even
        // though it is stateless.
        put("controlVisibility", shouldShowControl);
        return self();
    }

    public SmartHomeGroupJsonSerializer withIsSelected() {
        SmartHomeGroup defaultGroup = (SmartHomeGroup) getEntity();
        // The group name must equal the context's list identifier exactly, since String.equals is
        // case-sensitive.
        if (defaultGroup.getName().equals(getSmartHomeDirectiveContext().getListIdentifier())) {
            put(FIELD_GROUP_SELECTED, true);
        }
        return self();
    }

    @Override
    protected SmartHomeGroupJsonSerializer self() {
        return this;
    }

    /**
     * Check for if the group is a stateful entity
     *
     * @return if the group if stateful entity
     */
    private boolean isGroupStateful() {
        // Returns on the first V3 power-capable member, so later members are not inspected.
        for (SmartHomeDevice groupDevice : getEntity().getGroupDevices()) {
            if (isSupportedPowerCapableDevice(groupDevice) && groupDevice.isV3()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get whether the power controls should be shown
     *
     * @return whether the power controls should be shown
     */
    private boolean shouldShowPowerControls() {
        // Unlike isGroupStateful, this ignores the device version.
        for (SmartHomeDevice groupDevice : getEntity().getGroupDevices()) {
            if (isSupportedPowerCapableDevice(groupDevice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a device belongs to a supported #power# category based on its appliance type
     *
     * @param input SmartHomeDevice input to determine if is power capable
     *
     * @return if the device supports power interface (light, smartplug and switch)
     */
    private boolean isSupportedPowerCapableDevice(SmartHomeDevice input) {
        // Uses each member's current appliance type; the set matches the device serializer's
        // power-capable check.
        ApplianceType applianceType = ApplianceType.convertToEnum(input.getCurrentApplianceType());
        return ApplianceType.LIGHT == applianceType || ApplianceType.SMARTPLUG == applianceType
                || ApplianceType.SWITCH == applianceType;
    }
}
