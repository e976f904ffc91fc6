/*
 * Builds the JSON properties that describe one smart-home device for rendering, through a fluent
 * builder whose with* methods each write keys via the inherited put and return the same serializer
 * so calls can be chained. Most values come from the device's current appliance type, converted to
 * an ApplianceType or TargetType, combined with whether the device is V2 or V3. getEntityType runs
 * a fixed-priority chain of private predicates to pick one type string. withThermostatState fills
 * temperature, mode and accessibility keys only for V3 thermostats, and adds range keys for dual
 * set-point ones. Both withSecondaryText and withThermostatState write secondaryText, so for a V3
 * thermostat the call order decides which value is written last.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer;

import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.gloria.directive.backgrounds.Background;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.data.ThermostatTextGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToDeviceCategoryMap;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToSecondaryTextMap;
import com.amazon.multimodal.smarthome.gloria.directive.utils.RendererUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SmartHomeDeviceJsonSerializer extends
        BaseSmartHomeEntityJsonSerializer<SmartHomeDevice, SmartHomeDeviceJsonSerializer> {

    private static final String FIELD_GROUPS = "groups";

    private static final String FIELD_TEMPERATURE = "temperatureText";

    private static final String FIELD_TEMPERATURE_DECIMAL = "temperatureDecimalText";

    private static final String FIELD_TEMPERATURE_DECIMAL_FORMAT_STRING =
            "temperatureDecimalFormatString";

    private static final String FIELD_TEMPERATURE_VALUE = "temperatureValue";

    private static final String FIELD_TEMPERATURE_SCALE = "temperatureScale";

    private static final String FIELD_THERMOSTAT_MODE = "thermostatMode";

    private static final String FIELD_ACCESSIBILITY_STRINGS = "accessibilityStrings";

    private static final String FIELD_ACCESSIBILITY_DECREASE_TEMPERATURE = "decreaseTempButton";

    private static final String FIELD_ACCESSIBILITY_INCREASE_TEMPERATURE = "increaseTempButton";

    /**
     * The lower and upper keys below are written only for dual set-point thermostats.
     */
    private static final String FIELD_LOWER_TARGET_TEMPERATURE = "lowerTargetTemperature";

    private static final String FIELD_UPPER_TARGET_TEMPERATURE = "upperTargetTemperature";

    private static final String FIELD_LOWER_TARGET_TEMPERATURE_DECIMAL =
            "lowerTargetTemperatureDecimal";

    private static final String FIELD_UPPER_TARGET_TEMPERATURE_DECIMAL =
            "upperTargetTemperatureDecimal";

    private static final String FIELD_LOWER_STATE_TEXT = "lowerStateText";

    private static final String FIELD_UPPER_STATE_TEXT = "upperStateText";

    /**
     * Only ever written as true, and only for V3 thermostats; every other device omits the key
     * rather than setting it to false.
     */
    private static final String FIELD_IS_SUPPORTED = "isSupported";

    public SmartHomeDeviceJsonSerializer(final SmartHomeDevice entity,
            final SmartHomeDirectiveContext context) {
        // The entity and context stored by the base class are what getEntity and getContext return
        // in every method below.
        super(entity, context);
    }

    /**
     * Serialize device's entity Id. {@inheritDoc}
     */
    @Override
    public SmartHomeDeviceJsonSerializer withEntityId() {
        // A device uses its own entity id; groups use their group id and the global control uses a
        // fixed value instead.
        put("entityId", getEntity().getEntityId());
        return self();
    }

    @Override
    public SmartHomeDeviceJsonSerializer withBackground() {
        // Base background properties are written first, then backgroundColor is computed from this
        // device by RendererUtils.
        super.withBackground();
        put("backgroundColor", RendererUtils.getBackgroundColor(getEntity()));

        return self();
    }

    /**
     * Serialize device's entity type. {@inheritDoc}
     */
    @Override
    public SmartHomeDeviceJsonSerializer withEntityType() {
        put("entityType", getEntityType());
        return self();
    }

    /**
     * Serialize device's check state related properties. {@inheritDoc}
     */
    @Override
    public SmartHomeDeviceJsonSerializer withChecked() {
        super.withChecked();
        // The == compares against the PowerState.ON enum constant, so checked is true only for a
        // V3 device whose Alexa.PowerController state is ON; a V2 device is always unchecked
        // whatever its state.
        put("checked",
                getEntity().isV3() && SmartHomeEntityPowerState.PowerState.ON == getEntity()
                        .getStateValue("Alexa.PowerController"));
        // Devices always get this single checked text; groups switch to a different string when
        // some member is off.
        put("stateTextChecked",
                getContext().getString(com.amazon.multimodal.smarthome.gloria.directive.handler.R
                        .string.state_checked_text));
        return self();
    }

    /**
     * Serialize the device appliance type's specified icon. {@inheritDoc}
     */
    @Override
    public SmartHomeDeviceJsonSerializer withIconDrawable() {
        ApplianceType applianceType =
                ApplianceType.convertToEnum(getEntity().getCurrentApplianceType());
        // The icon depends only on the appliance type, not on the device's state or version.
        String iconDrawable = RendererUtils.getIconDrawrableStringFromApplianceType(applianceType);
        put("iconDrawable", iconDrawable);
        return self();
    }

    @Override
    public SmartHomeDeviceJsonSerializer withSecondaryText() {
        // The same appliance type string is converted to a TargetType here rather than an
        // ApplianceType, and the device itself is passed so RendererUtils can draw on more than
        // the type.
        TargetType targetType = TargetType.convertToEnum(getEntity().getCurrentApplianceType());
        String secondaryText =
                RendererUtils.getSecondaryText(this.getContext(), targetType, getEntity());
        put("secondaryText", secondaryText);
        return self();
    }

    /**
     * Serialize the device Category base on the entity's device appliance type {@inheritDoc}
     */
    public SmartHomeDeviceJsonSerializer withDeviceCategory() {
        ApplianceType applianceType =
                ApplianceType.convertToEnum(getEntity().getCurrentApplianceType());
        // The raw appliance type is lower-cased for deviceCategory, e.g. "THERMOSTAT" becomes
        // "thermostat", while the localized value is looked up from the converted enum.
        put("deviceCategory", getEntity().getCurrentApplianceType().toLowerCase());
        put("deviceCategoryLocalized", ApplianceTypeToDeviceCategoryMap.get()
                .getDeviceCategoryFromApplianceType(this.getContext(), applianceType));
        return self();
    }

    /**
     * Serialize the thermostat state properties. {@inheritDoc}
     */
    public SmartHomeDeviceJsonSerializer withThermostatState() {
        ApplianceType applianceType =
                ApplianceType.convertToEnum(getEntity().getCurrentApplianceType());
        // The generator is built even when the check below fails and nothing is written.
        ThermostatTextGenerator thermostatTextGenerator =
                new ThermostatTextGenerator(getEntity(), this.getContext());
        // V2 thermostats and all other devices leave every thermostat key absent; this matches
        // isUnsupportedThermostat and withClickable, which treat V2 thermostats as unsupported.
        if (ApplianceType.THERMOSTAT == applianceType && getEntity().isV3()) {
            put(FIELD_TEMPERATURE, thermostatTextGenerator.getTargetSetPointText());
            put(FIELD_TEMPERATURE_DECIMAL, thermostatTextGenerator.getTargetSetPointDecimalText());
            put(FIELD_TEMPERATURE_DECIMAL_FORMAT_STRING,
                    thermostatTextGenerator.getTemperatureDecimalFormatString());
            put(FIELD_TEMPERATURE_VALUE, thermostatTextGenerator.getTargetSetPoint());
            put(FIELD_TEMPERATURE_SCALE, thermostatTextGenerator.getTargetTemperatureScaleText());
            put(FIELD_THERMOSTAT_MODE, thermostatTextGenerator.getThermostatModeText());
            // Writes a type-based secondaryText, competing with whatever withSecondaryText writes
            // under the same key.
            put("secondaryText", ApplianceTypeToSecondaryTextMap.get()
                    .getSecondaryTextFromApplianceType(this.getContext(), applianceType));
            // The two button strings are nested as a child object under accessibilityStrings
            // instead of being flat keys on the device.
            ObjectNode accessibilityObj = new ObjectMapper().createObjectNode();
            accessibilityObj.put(FIELD_ACCESSIBILITY_DECREASE_TEMPERATURE,
                    thermostatTextGenerator.getDecreaseTempButtonAccessibilityString());
            accessibilityObj.put(FIELD_ACCESSIBILITY_INCREASE_TEMPERATURE,
                    thermostatTextGenerator.getIncreaseTempButtonAccessibilityString());
            put(FIELD_ACCESSIBILITY_STRINGS, accessibilityObj);


            // Dual set-point thermostats get lower and upper texts and set points in addition to
            // the single target values above.
            if (isDualSetPointThermostat()) {
                put(FIELD_LOWER_STATE_TEXT, thermostatTextGenerator.getLowerStateText());
                put(FIELD_UPPER_STATE_TEXT, thermostatTextGenerator.getUpperStateText());

                put(FIELD_LOWER_TARGET_TEMPERATURE,
                        thermostatTextGenerator.getLowerSetPointText());
                put(FIELD_LOWER_TARGET_TEMPERATURE_DECIMAL,
                        thermostatTextGenerator.getLowerSetPointDecimalText());

                put(FIELD_UPPER_TARGET_TEMPERATURE,
                        thermostatTextGenerator.getUpperSetPointText());
                put(FIELD_UPPER_TARGET_TEMPERATURE_DECIMAL,
                        thermostatTextGenerator.getUpperSetPointDecimalText());

                // Reuses the temperatureScale key, so for a dual thermostat the lower set point's
                // scale is the last value this method writes for it.
                put(FIELD_TEMPERATURE_SCALE, thermostatTextGenerator.getLowerTemperatureScaleText());
            }
            put(FIELD_IS_SUPPORTED, true);
        }

        return self();
    }

    @Override
    public SmartHomeDeviceJsonSerializer withClickable() {
        // Defaults to true, so only V2 thermostats become non-clickable.
        boolean isClickable = true;
        // device are all clickable except for unsupported thermostat
        ApplianceType applianceType =
                ApplianceType.convertToEnum(getEntity().getCurrentApplianceType());
        if (ApplianceType.THERMOSTAT == applianceType && getEntity().isV2()) {
            isClickable = false;
        }
        put("clickable", isClickable);
        return self();
    }

    public SmartHomeDeviceJsonSerializer withGroups() {
        // Copies every group id in iteration order; a device in no groups gets an empty array
        // rather than a missing key.
        final ArrayNode groups = sFactory.arrayNode();
        for (String groupId : getEntity().getGroupIds()) {
            groups.add(groupId);
        }
        put(FIELD_GROUPS, groups);
        return self();
    }

    @Override
    protected SmartHomeDeviceJsonSerializer self() {
        // Returning this lets the base class's chained methods yield this subclass type.
        return this;
    }

    /**
     * Entity type for device based on the power capability and the appliance type
     * 
     * @return Entity type
     */
    private String getEntityType() {
        // The first matching test wins, so the order matters: a V3 light is stateful_power_entity
        // even with a camera background, a V2 thermostat is unsupported_thermostat before the dual
        // check runs, and a device matching nothing falls back to its lower-cased appliance type,
        // e.g. "thermostat".
        return isStatefulPowerEntity() ? "stateful_power_entity"
                : isStatelessPowerEntity() ? "stateless_power_entity"
                        : isUnsupportedThermostat() ? "unsupported_thermostat"
                                : isDualSetPointThermostat() ? "dual_thermostat"
                                        : isCameraThumbnail() ? "thumbnail_camera"
                                                : getEntity().getCurrentApplianceType()
                                                        .toLowerCase();
    }

    /**
     * Check if a device belongs to a supported #power# category based on its appliance type
     * 
     * @return if the device supports power interface (light, smartplug and switch)
     */
    private boolean isSupportedPowerCapableDevice() {
        ApplianceType applianceType =
                ApplianceType.convertToEnum(getEntity().getCurrentApplianceType());
        // Only lights, smart plugs and switches count; the group serializer uses the same set.
        return ApplianceType.LIGHT == applianceType || ApplianceType.SMARTPLUG == applianceType
                || ApplianceType.SWITCH == applianceType;
    }

    /**
     * Check if the device is a stateful device based on the power capability and appliance type
     * 
     * @return if the device is stateful
     */
    private boolean isStatefulPowerEntity() {
        // Stateful and stateless differ only by V3 versus V2 on the same power-capable types.
        return isSupportedPowerCapableDevice() && getEntity().isV3();
    }

    /**
     * Check if the device is stateless device based on the power capability and appliance type
     * 
     * @return if the device is stateless
     */
    private boolean isStatelessPowerEntity() {
        return isSupportedPowerCapableDevice() && getEntity().isV2();
    }

    /**
     * Check if the device is unsupported thermostat
     * 
     * @return if the device is unsupported thermostat
     */
    private boolean isUnsupportedThermostat() {
        return ApplianceType.THERMOSTAT == ApplianceType.convertToEnum(
                getEntity().getCurrentApplianceType()) && getEntity().isV2();
    }

    private boolean isDualSetPointThermostat() {
        // The dual check does not test the appliance type itself, so its ordering in getEntityType
        // is what keeps V2 thermostats out of dual_thermostat.
        return EntityUtils.isThermostatDualPoint(getEntity());
    }

    private boolean isCameraThumbnail() {
        // A device counts as a camera thumbnail when the background chosen for it from the
        // background map has type CAMERA.
        return getBackgroundMap().getBackground(getEntity()).getType() == Background.Type.CAMERA;
    }
}
