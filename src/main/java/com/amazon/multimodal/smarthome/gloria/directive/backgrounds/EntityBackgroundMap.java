/*
 * Chooses the background for any smart-home entity through one lazily created shared instance.
 * init must run before getBackground: the first call stores the Context and builds the fixed
 * default, heating, cooling and global-control backgrounds from resources. Any call given entities
 * sorts the groups by name and assigns each one a background, matching names against GROUP
 * resource names, falling back to rotating generic sets, and cycling the four tints across the
 * sorted list. getBackground then dispatches on entity class: thermostats by mode and
 * temperatures, cameras by probing a content provider for a screenshot, groups through the
 * precomputed map, and everything else gets the default.
 */
package com.amazon.multimodal.smarthome.gloria.directive.backgrounds;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.gloria.directive.security.HashFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EntityBackgroundMap {
    private static final SHLogger LOGGER = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ", EntityBackgroundMap.class.getSimpleName());

    // This is a hardcoded path to cardinal service
    // This path is used for getting the latest screenshot thumbnail for the particular camera
    // as a background
    private static final String CAMERA_CONTENT_URI = "content://com.amazon.cardinal.fileProvider/screenshot_images/thumbnail-%s.jpg";

    // This specifies default colors for group name backgrounds
    private static final Background.Color[] GROUP_BACKGROUND_COLORS = new Background.Color[]{Background.Color.GREEN, Background.Color.BLUE, Background.Color.TEAL, Background.Color.PURPLE};

    // Singleton instance
    private static EntityBackgroundMap mInstance = null;

    /**
     * Set only by the first init call and used as the already-initialized flag, so contexts passed
     * to later calls are ignored.
     */
    private Context mContext;

    // Default, thermostat icon backgrounds are fixed images
    private Background mDefaultBackground;
    private Background mHeatingBackground;
    private Background mCoolingBackground;
    private Background mGlobalControlBackground;

    // Map of entity to their respective Background
    private Map<BaseSmartHomeEntity, Background> mGroupEntityBackgroundMap = new HashMap<>();

    private EntityBackgroundMap() {}

    /**
     * Get the EntityBackgroundMap instance
     *
     * @return EntityBackgroundMap
     */
    public static EntityBackgroundMap getInstance() {
        // The instance is created on the first call and returned unchanged afterwards.
        if (mInstance == null) {
            mInstance = new EntityBackgroundMap();
        }

        return mInstance;
    }

    /**
     * Initialize the member fields if not already initialized
     *
     * @param context
     */
    public void init(Context context) {
        // Null entities builds only the fixed backgrounds and leaves existing group assignments as
        // they are.
        init(context, null);
    }


    /**
     * Initialize the member fields if not already initialized and create the group background map
     *
     * @param context
     * @param entities
     */
    public void init(Context context, List<BaseSmartHomeEntity> entities) {
        if (mContext == null) {
            mContext = context;

            // Each fixed image id is a single string resource, so it is read with getString rather
            // than getStringArray.
            mDefaultBackground = new Background(context.getResources().getString(BackgroundData.DEFAULT.getImageResId()), Background.Type.DEFAULT, Background.Color.DEFAULT);
            // Thermostat backgrounds carry no color, so their getColorStateList returns null.
            mHeatingBackground = new Background(context.getResources().getString(BackgroundData.HEATING.getImageResId()), Background.Type.THERMOSTAT, null);
            mCoolingBackground = new Background(context.getResources().getString(BackgroundData.COOLING.getImageResId()), Background.Type.THERMOSTAT, null);

            // The global-control background has no image URL, only a TEAL tint and its own
            // placeholder color.
            mGlobalControlBackground = new Background(null, Background.Type.GLOBAL, Background.Color.TEAL);
            mGlobalControlBackground.setPlaceholderColor("#207FA8");
        }

        // Runs on every call that passes entities, even after the fixed fields exist, so calling
        // again reassigns groups.
        if (entities != null) {
            // Get all the entities/groups
            List<BaseSmartHomeEntity> groupEntities = new ArrayList<>();

            for (BaseSmartHomeEntity entity : entities) {
                if (entity instanceof SmartHomeGroup) {
                    groupEntities.add(entity);
                }
            }
            // Sorting by name makes the tint and generic-set rotation depend only on the set of
            // names, not on the input order.
            Collections.sort(groupEntities, ALPHABETICAL);
            initGroupBackgrounds(groupEntities);
        }
    }

    /**
     * Resources are read fresh on every call. Each GROUP entry becomes its resolved name mapped to
     * a list of Backgrounds, and each GROUP_GENERIC entry becomes one unnamed list; both are
     * handed to createGroupBackgroundMap.
     */
    private void initGroupBackgrounds(List<BaseSmartHomeEntity> groupEntities) {
        // Process group background images from string arrays
        Map<String, List<Background>> groupBackgroundsMap = new LinkedHashMap<>();
        List<List<Background>> groupGenericBackgroundsList = new ArrayList<>();

        // Declaration order from values() is kept by the LinkedHashMap, and it decides the winner
        // when a group name contains two resource names.
        for (BackgroundData data : BackgroundData.values()) {
            if (data.getBackgroundType() == Background.Type.GROUP) {
                List<Background> backgrounds = new ArrayList<>();
                String name = mContext.getResources().getString(data.getNameResId());
                String[] urls = mContext.getResources().getStringArray(data.getImageResId());
                for (int i = 0; i < urls.length; i++) {
                    // urls.length must not exceed four, since i also indexes
                    // GROUP_BACKGROUND_COLORS, so the i-th URL always gets the i-th tint.
                    backgrounds.add(new Background(urls[i], data.getBackgroundType(), GROUP_BACKGROUND_COLORS[i]));
                }

                groupBackgroundsMap.put(name, backgrounds);
            } else if (data.getBackgroundType() == Background.Type.GROUP_GENERIC) {
                List<Background> backgrounds = new ArrayList<>();
                String[] urls = mContext.getResources().getStringArray(data.getImageResId());
                for (int i = 0; i < urls.length; i++) {
                    backgrounds.add(new Background(urls[i], data.getBackgroundType(), GROUP_BACKGROUND_COLORS[i]));
                }

                groupGenericBackgroundsList.add(backgrounds);
            }
        }

        createGroupBackgroundMap(groupEntities, groupBackgroundsMap, groupGenericBackgroundsList);
    }

    /**
     * Needs every list to hold at least four backgrounds, and at least one generic list, because
     * of the modulo lookups below.
     */
    private void createGroupBackgroundMap(List<BaseSmartHomeEntity> groupEntities, Map<String, List<Background>> groupBackgroundsMap, List<List<Background>> groupGenericBackgroundsList) {
        // Assign a url to each group entity
        int colorCount = 0;
        int genericIndex = 0;
        // colorCount advances for every group, while genericIndex advances only when no name
        // matches. For sorted groups A (matching a named entry), B and C (matching none): A takes
        // index 0 of its named list (GREEN), B takes index 1 of the first generic list (BLUE), and
        // C takes index 2 of the second generic list (TEAL). A fifth group wraps back to index 0.
        for (BaseSmartHomeEntity entity : groupEntities) {
            List<Background> backgrounds = getGroupBackgroundList(entity, groupBackgroundsMap);
            if (backgrounds == null) {
                backgrounds = groupGenericBackgroundsList.get((genericIndex++) % groupGenericBackgroundsList.size());
            }
            // The entity itself is the key, so later lookups rely on BaseSmartHomeEntity equality.
            // Entries are added here and never removed.
            mGroupEntityBackgroundMap.put(entity, backgrounds.get((colorCount++) % GROUP_BACKGROUND_COLORS.length));
        }

    }


    /**
     * Returns the first named list whose name, lowercased in the default locale, is a substring of
     * the lowercased entity name. It returns null when none matches, which sends the caller to the
     * generic rotation.
     */
    private List<Background> getGroupBackgroundList(BaseSmartHomeEntity entity, Map<String, List<Background>> groupBackgroundsMap) {
        for (Map.Entry<String, List<Background>> entry : groupBackgroundsMap.entrySet()) {
            String name = entry.getKey();
            List<Background> backgrounds = entry.getValue();

            if (entity.getName().toLowerCase(Locale.getDefault())
                    .contains(name.toLowerCase(Locale.getDefault()))) {
                return backgrounds;
            }
        }

        return null;
    }

    /**
     * Return the background for an entity.
     * If a background could not be determined then the default background is returned.
     *
     * @param entity
     * @return Background
     */
    public Background getBackground(BaseSmartHomeEntity entity) {
        // Devices other than thermostats and cameras fall through to the default background, as do
        // entities of any other class.
        if (entity instanceof SmartHomeDevice) {
            // Determine appropriate background using current appliance type
            String currentApplianceType = ((SmartHomeDevice) entity).getCurrentApplianceType().toLowerCase(Locale.getDefault());

            // The appliance type is compared case-insensitively against the string form of the
            // ApplianceType constant.
            if (ApplianceType.THERMOSTAT.toString().equalsIgnoreCase(currentApplianceType)) {
                return getThermostatBackground(entity);
            } else if (ApplianceType.CAMERA.toString().equalsIgnoreCase(currentApplianceType)) {
                return getCameraBackground(entity);
            }
        }  else if (entity instanceof SmartHomeGlobalControl) {
            return mGlobalControlBackground;
        } else if (entity instanceof SmartHomeGroup) {
            // Only groups passed to an init call with entities have an entry in this map.
            Background groupBackground = mGroupEntityBackgroundMap.get(entity);
            if (groupBackground != null) {
                return groupBackground;
            }
        }
        return mDefaultBackground;
    }

    private Background getThermostatBackground(BaseSmartHomeEntity entity) {
        SmartHomeDevice device = (SmartHomeDevice) entity;
        ThermostatMode thermostatMode = EntityUtils.getThermostatMode(device);

        // HEAT and COOL map straight to their images and AUTO compares live temperatures. Any
        // other mode, and AUTO with missing state or a failed comparison, falls back to the
        // default.
        switch (thermostatMode) {
            case HEAT:
                return mHeatingBackground;
            case COOL:
                return mCoolingBackground;
            case AUTO:
                // All three capability states must be present before any value is read.
                if (!device.hasCapabilityState(CapabilityInterface.TEMPERATURE_SENSOR.toString(), CapabilityName.TEMPERATURE.toString())) {
                    LOGGER.loge("getThermostatBackground", "Current temperature capability state not set");
                } else if (!device.hasCapabilityState(CapabilityInterface.THERMOSTAT_CONTROLLER.toString(), CapabilityName.LOWER_SETPOINT.toString())) {
                    LOGGER.loge("getThermostatBackground", "Current temperature capability state not set");
                } else if (!device.hasCapabilityState(CapabilityInterface.THERMOSTAT_CONTROLLER.toString(), CapabilityName.UPPER_SETPOINT.toString())) {
                    LOGGER.loge("getThermostatBackground", "Current temperature capability state not set");
                } else {
                    // Compare the temperature values and use appropriate image
                    try {
                        // Values are cast to Float. A different type or a null value throws inside
                        // the try, and the method ends with the default background.
                        float currentTemp = (Float) device.getCapability(CapabilityInterface.TEMPERATURE_SENSOR.toString(), CapabilityName.TEMPERATURE.toString()).getStateValue();
                        float lowerTempSetPoint = (Float) device.getCapability(CapabilityInterface.THERMOSTAT_CONTROLLER.toString(), CapabilityName.LOWER_SETPOINT.toString()).getStateValue();
                        float upperTempSetPoint = (Float) device.getCapability(CapabilityInterface.THERMOSTAT_CONTROLLER.toString(), CapabilityName.UPPER_SETPOINT.toString()).getStateValue();

                        // Above both setpoints gives cooling, below both gives heating, and
                        // anything else gives the default. With lower 68 and upper 74: 76 gives
                        // cooling, 66 gives heating, and 70 or exactly 74 give the default because
                        // the comparisons are strict.
                        if (currentTemp > lowerTempSetPoint && currentTemp > upperTempSetPoint) {
                            return mCoolingBackground;
                        } else if (currentTemp < lowerTempSetPoint && currentTemp < upperTempSetPoint) {
                            return mHeatingBackground;
                        } else {
                            return mDefaultBackground;
                        }
                    } catch(Exception e) {
                        LOGGER.loge("getThermostatBackground", "Error comparing temperature values", e);
                    }
                }
                // Reached when a capability check fails or the comparison threw.
                break;
            default:
                break;
        }

        return mDefaultBackground;
    }

    private Background getCameraBackground(BaseSmartHomeEntity entity) {
        // The raw appliance id is hashed before it is put into the URI; the screenshot thumbnail
        // is named with the hash, and the same string is both queried and stored as the background
        // URL.
        String applianceId = HashFunctions.sha256(((SmartHomeDevice) entity).getApplianceId());
        String url = String.format(CAMERA_CONTENT_URI, applianceId);

        try {
            // Check if the camera screenshot image file exists
            Cursor cursor = mContext.getContentResolver().query(Uri.parse(url), null, null, null, null);
            // A non-null cursor is taken to mean the thumbnail exists. It is closed at once since
            // only its existence matters, and a fresh camera Background is built on every call
            // rather than cached.
            if (cursor != null) {
                cursor.close();
                return new Background(url, Background.Type.CAMERA, null);
            }
        } catch (SecurityException e) {
            LOGGER.loge("getCameraBackground", "Exception in querying the file: " + e);
        }

        return mDefaultBackground;
    }

    /**
     * For alphabetical sorting
     */
    public static final Comparator<BaseSmartHomeEntity> ALPHABETICAL = new Comparator<BaseSmartHomeEntity>() {
        // Case-insensitive name order, used to sort groups before assignment; both entities must
        // have non-null names.
        public int compare(BaseSmartHomeEntity o1, BaseSmartHomeEntity o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };
}
