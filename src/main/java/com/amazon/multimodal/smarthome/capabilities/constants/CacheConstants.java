package com.amazon.multimodal.smarthome.capabilities.constants;

/**
 * This class holds the constants used for caching the entities.
 */
public class CacheConstants {

    // Tag names of the caching XML

    // single Group information tag in Group XML
    public static final String GROUP_INFO_TAG = "grp";

    // Unknown entity information tag in unknown entity XML
    public static final String UNKNOWN_ENTITY_INFO_TAG = "uknwn";

    // single Device information tag in device XML
    public static final String DEVICE_INFO_TAG = "dvc";

    // single device capability information tag
    public static final String DEVICE_CAPABLITIES_TAG = "cap";

    // device actions tag
    public static final String DEVICE_ACTIONS_TAG = "actn";

    // single device's alias information tag in device XML
    public static final String DEVICE_ALIAS_TAG = "alias";

    // single device's verification information tag in device XML
    public static final String VERIFICATIONS = "verifs";

    //attribute name for the entity name
    public static final String NAME_ATTR = "nm";

    //attribute name for the appliance id
    public static final String ID_ATTR = "id";

    // attribute name for the device type
    public static final String TYPE_ATTR = "typ";

    // attribute name for the enabled attribute
    public static final String ENABLED_ATTR = "enabled";

    // attribute name for the device type
    public static final String DEVICE_TYPE_ATTR = "dvc_typ";

    // attribute name for the appliance type
    public static final String DEVICE_APPLIANCE_TYPE_ATTR = "app_typ";

    // attribute name for the custom appliance type
    public static final String DEVICE_CUST_APPLIANCE_TYPE_ATTR = "cust_app_typ";

    // tag name for the application id in capability XML
    public static final String APP_ID_ATTR = "app_id";

    // Device attribute name for the last used time
    public static final String LAST_USED_TIME_ATTR = "lst_tm";

    // Device tag name for the groups list containing an application id the device belongs to
    public static final String DEVICE_GROUP_APPID_LIST = "grp_id_lst";

    // group tag name for the list of devices belonging to a group.
    public static final String GROUP_DEVICES_APPID_LIST = "dvs_app_id_lst";

    // name of the XML file used for caching
    public static final String CACHE_XML_NAME = "SmartHomeEntityCache";

    // tag name for verifications required tag
    public static final String VERIFICATION = "verif";

    // device attribute name for list of merged devices
    public static final String DEVICE_MERGED_APPID_LIST = "mrg_app_id_lst";
}
