/*
 * Builds the JSON fields that describe one ApplianceType for template rendering and adds them to
 * the node owned by JsonSerializer. Each with* method adds one field and returns this, so callers
 * can chain them in any order before toJson.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer;

import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToDeviceCategoryMap;

/**
 * This class serializes {@link ApplianceType} into json object for template rendering.
 */
public class ApplianceTypeJsonSerializer extends JsonSerializer {

    static final String FIELD_ENTITY_ID = "entityId";

    static final String FIELD_ENTITY_TYPE = "entityType";

    static final String FIELD_DEVICE_CATEGORY = "deviceCategory";

    private static final String FIELD_PRIMARY_TEXT = "primaryText";

    private ApplianceType mApplianceType;

    private SmartHomeDirectiveContext mContext;

    public ApplianceTypeJsonSerializer(ApplianceType applianceType, SmartHomeDirectiveContext context) {
        mApplianceType = applianceType;
        mContext = context;
    }

    public ApplianceTypeJsonSerializer withPrimaryText() {
        ApplianceTypeToDeviceCategoryMap applianceTypeMap = ApplianceTypeToDeviceCategoryMap.get();
        // GLOBAL is labelled with the all-devices tab string instead of a looked-up category,
        // while every other type is localized through the shared category map using the app
        // Context.
        if (mApplianceType.equals(ApplianceType.GLOBAL)) {
            put(FIELD_PRIMARY_TEXT, mContext.getContext().getString(R.string.allDevicesTabString));
        } else {
            put(FIELD_PRIMARY_TEXT, applianceTypeMap.getDeviceCategoryFromApplianceType(mContext.getContext(), mApplianceType));
        }

        return this;
    }

    public ApplianceTypeJsonSerializer withEntityType() {
        // The value does not depend on the instance: it is always the enum class name lowercased,
        // "appliancetype".
        put(FIELD_ENTITY_TYPE, ApplianceType.class.getSimpleName().toLowerCase());
        return this;
    }

    public ApplianceTypeJsonSerializer withDeviceCategory() {
        // deviceCategory and entityId both carry the constant's toString lowercased, so they
        // always match; for example, a toString of LIGHT puts "light" in both.
        put(FIELD_DEVICE_CATEGORY, mApplianceType.toString().toLowerCase());
        return this;
    }

    public ApplianceTypeJsonSerializer withEntityId() {
        put(FIELD_ENTITY_ID, mApplianceType.toString().toLowerCase());
        return this;
    }
}
