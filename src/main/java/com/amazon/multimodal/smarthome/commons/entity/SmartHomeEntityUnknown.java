/*
 * Builds a synthetic entity ID from a name and a type, joined as "name__type" with the type
 * lowercased. An instance derives its ID from its current name and type on every call and stores
 * no ID of its own. getUnknownIdFor computes the same form of ID for existing devices and groups,
 * mapping a device's current appliance type to a target type. A blank name or type always yields
 * an empty string.
 */
package com.amazon.multimodal.smarthome.commons.entity;

import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of {@link BaseSmartHomeEntity} whose entity ID is derived from the entity
 * name and entity type.
 */
public class SmartHomeEntityUnknown extends BaseSmartHomeEntity {
    private static final String TAG = SmartHomeEntityUnknown.class.getSimpleName();
    private static final String SEPARATOR = "__";

    private String mEntityType = "";

    /**
     * Return the generated ID for the unknown entity.
     */
    public String getEntityId() {
        // Recomputed on each call, so it follows later changes to the name or type and is "" while
        // either one is blank.
        return generateId(getName(), mEntityType);
    }

    /**
     * Get the entity type.
     * @return The type of this SmartHomeEntity
     */
    public String getType() {
        return mEntityType;
    }

    /**
     * Set the entity type.
     * @param entityType The entity type to set.
     */
    public void setType(String entityType) {
        mEntityType = entityType;
    }

    /**
     * Generate smart home entity ID.
     * @param name A User provided the name of the entity.
     * @param entityType The entity type of the entity.
     * @return ID for a smart home entity, or an empty string if name or type is blank.
     */
    public static String generateId(String name, String entityType) {
        String id = "";
        if (StringUtils.isNotBlank(name) &&
                StringUtils.isNotBlank(entityType)) {
            // For example, name "Kitchen" and type "LIGHT" give "Kitchen__light"; only the type is
            // lowercased.
            id = name.toString() + SEPARATOR + entityType.toLowerCase();
        }
        return id;
    }

    /**
     * Get the unknown Id for a given smart home entity.
     * @param smartHomeEntity the entity to build the ID for
     * @return the generated ID
     */
    public static String getUnknownIdFor(BaseSmartHomeEntity smartHomeEntity) {
        String entityType = "";

        // A device's appliance type is converted to a target type; if that target is not a device,
        // entityType stays empty and the ID comes out "".
        if (smartHomeEntity instanceof SmartHomeDevice) {
            String applianceType =
                    ((SmartHomeDevice)smartHomeEntity).getCurrentApplianceType();
            TargetType targetType =
                    TargetType.fromApplianceType(ApplianceType.convertToEnum(applianceType));
            if (targetType.isDevice()) {
                entityType = targetType.toString();
            }
        } else if (smartHomeEntity instanceof SmartHomeGroup) {
            entityType = TargetType.GROUP.toString();
        }
        // Entities that are neither devices nor groups keep an empty type and so always get "".
        return generateId(smartHomeEntity.getName(), entityType);
    }
}
