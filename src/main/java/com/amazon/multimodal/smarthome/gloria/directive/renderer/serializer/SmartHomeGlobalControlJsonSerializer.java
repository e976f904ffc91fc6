/*
 * Serializes the single global control entry, which stands for all devices rather than one entity,
 * so every key is a fixed value. The id, type and both category keys are the literal "global", it
 * is never checked or clickable, and its secondary text is the all-devices string from the
 * context. Each with* method writes through the inherited put and returns the same serializer for
 * chaining.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer;

import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;

public class SmartHomeGlobalControlJsonSerializer
        extends BaseSmartHomeEntityJsonSerializer<SmartHomeGlobalControl, SmartHomeGlobalControlJsonSerializer> {

    public SmartHomeGlobalControlJsonSerializer(final SmartHomeGlobalControl entity, final SmartHomeDirectiveContext context) {
        super(entity, context);
    }

    @Override
    public SmartHomeGlobalControlJsonSerializer withSecondaryText() {
        put("secondaryText", this.getContext().getString(R.string.allDevicesTabString));

        return self();
    }

    @Override
    public SmartHomeGlobalControlJsonSerializer withEntityId() {
        put("entityId", "global");
        return self();
    }

    /**
     * Serialize the entity category. {@inheritDoc}
     */
    @Override
    public SmartHomeGlobalControlJsonSerializer withEntityType() {
        put("entityType", "global");
        return self();
    }

    /**
     * Serialize the entity is check or not. {@inheritDoc}
     */
    @Override
    public SmartHomeGlobalControlJsonSerializer withChecked() {
        super.withChecked();
        // The base checked properties are written first, then checked is forced to false.
        put("checked", false);
        return self();
    }

    /**
     * Serialize the entity is clickable or not. {@inheritDoc}
     */
    @Override
    public SmartHomeGlobalControlJsonSerializer withClickable() {
        put("clickable", false);
        return self();
    }

    /**
     * Serialize the fixed "global" device category. {@inheritDoc}
     */
    public SmartHomeGlobalControlJsonSerializer withDeviceCategory() {
        put("deviceCategory", "global");
        // The localized category is the same literal rather than a lookup through a localization
        // map, as devices use.
        put("deviceCategoryLocalized", "global");
        return self();
    }

    @Override
    protected SmartHomeGlobalControlJsonSerializer self() {
        return this;
    }
}
