/*
 * Holds the string keys that metric calls record, grouped by the section comments into generic
 * keys, device and group control outcomes, state fetches, dashboard screens, discovery,
 * post-discovery setup, DWCS calls and routines. The class has no methods and no state beyond
 * these fields, and callers read a field and pass its value on. Every field except the
 * click-target one is a static final String with a literal initializer, so it is a compile-time
 * constant that javac copies into each class that reads it. A changed value therefore reaches
 * those classes only once they are recompiled. All values are distinct, so a recorded key maps
 * back to one field; keep that true when adding keys.
 */
package com.amazon.multimodal.smarthome.presenters.metrics;

public class MetricsConstant {
    
    //This section contains generic metric keys.
    
    public static final String METHOD_NO_DEVICES_GROUPS_FOUND = "NoDevicesAndGroupsFound";
    public static final String METHOD_NETWORK_CALL_DURATION = "NetworkCallDuration";
    
    //Metric Keys for Silent ingress
    public static final String METRIC_SILENT_INGRESS_ACTION = "SilentIngressAction";
    public static final String METRIC_ALREADY_IN_OPERATION = "AlreadyInOperation";
    public static final String METRIC_DEVICE_ACTION_SUCCESS = "DeviceSuccess";
    public static final String METRIC_GROUP_ACTION_SUCCESS = "GroupSuccess";
    /**
     * The value reads "GroupControlPartialSuccessful", which is worded differently from the field
     * name.
     */
    public static final String METRIC_GROUP_CONTROL_PARTIALLY_SUCCESSFUL = "GroupControlPartialSuccessful";
    public static final String METRIC_DEVICE_ACTION_SAME_STATE_REQUEST = "DeviceSameStateRequest";
    public static final String METRIC_GROUP_ACTION_SAME_STATE_REQUEST = "GroupSameStateRequest";
    public static final String METRIC_DEVICE_ACTION_FAILURE = "DeviceFailure";
    public static final String METRIC_GROUP_ACTION_FAILURE = "GroupFailure";
    public static final String METRIC_ENDPOINT_BUSY = "EndpointBusy";
    public static final String METRIC_ENDPOINT_UNREACHABLE = "EndpointUnreachable";
    public static final String METRIC_ENDPOINT_LOW_POWER = "EndpointLowPower";
    public static final String METRIC_FIRMWARE_OUT_OF_DATE = "FirmwareOutOfDate";
    public static final String METRIC_HARDWARE_MALFUNCTION = "HardwareMalfunction";
    public static final String METRIC_BRIDGE_UNREACHABLE = "BridgeUnreachable";
    /**
     * In the group variants the word "Group" comes last in the value ("BridgeUnreachableGroup")
     * but first in the field name.
     */
    public static final String METRIC_GROUP_BRIDGE_UNREACHABLE = "BridgeUnreachableGroup";
    /**
     * This follows the same pattern: the group form is the endpoint key with "Group" appended to
     * the value.
     */
    public static final String METRIC_GROUP_ENDPOINT_UNREACHABLE = "EndpointUnreachableGroup";
    public static final String METRIC_DEVICE_ACTION = "DeviceAction";
    public static final String METRIC_GROUP_ACTION = "GroupAction";
    public static final String METRIC_CLIENT_ERROR = "ClientError";
    public static final String METRIC_SERVER_ERROR = "ServerError";
    /**
     * The literal is wrapped onto a second line only for length. The value is a single string with
     * no spaces.
     */
    public static final String METRIC_APPLIANCE_DRIVER_HOSTING_SERVICE_CLIENT_EXCEPTION =
            "ApplianceDriverHostingServiceClientException";
    public static final String METRIC_APPLIANCE_DRIVER_HOSTING_SERVICE_EXCEPTION =
            "ApplianceDriverHostingServiceException";
    public static final String METRIC_INCOMPATIBLE_APPLIANCE_DRIVER_RESPONSE_EXCEPTION =
            "IncompatibleApplianceDriverResponseException";
    public static final String METRIC_AMAZONBRIDGEOFFLINEEXCEPTION = "AmazonBridgeOfflineException";
    public static final String METRIC_RATE_LIMIT_EXCEEDED = "RateLimitExcedded";
    public static final String METRIC_AMZN_BRIDGE_ISSUE = "AmazonBridgeIssue";
    public static final String METRIC_MISSING_CAPABILITY = "MissingCapability";
    public static final String METRIC_INVALID_DIRECTIVE = "InvalidDirective";
    public static final String METRIC_INVALID_VALUE = "InvalidValue";
    public static final String METRIC_EXPIRED_AUTHORIZATION_CREDENTIAL = "ExpiredAuthorizationCredential";
    public static final String METRIC_FAILURE_TO_SEND = "FailureToSend";
    public static final String METRIC_NETWORK_ISSUE = "NetworkIssue";
    public static final String METRIC_JSON_EXCEPTION = "JsonException";
    public static final String METRIC_INTERNAL_ERROR = "InternalError";
    public static final String METRIC_UNKNOWN_ERROR = "UnknownError";
    public static final String METRIC_NO_SUCH_ENDPOINT = "NoSuchEndpoint";
    public static final String METRIC_UNWILLING_TO_SET_VALUE = "UnwillingToSetValue";
    /**
     * The value is "EmptyNameInput", which adds a word the field name does not have.
     */
    public static final String METRIC_EMPTY_NAME =  "EmptyNameInput";
    public static final String METRIC_NAME_ALREADY_EXISTS = "NameAlreadyExists";

    /**
     * From here on, values no longer track field names closely, so check the literal before
     * matching on a key.
     */
    public static final String METRIC_HANDLED_ERROR = "HandledError";
    public static final String METRIC_SIP_BACK_BUTTON_PRESSED = "SIPBackButtonPressed";
    /**
     * This value contains no "SIP" and is unlike the GetState keys below it, which are the values
     * of the neighbouring fetch outcomes.
     */
    public static final String METRIC_SIP_STATE = "MultimodalSmartHomeStates";
    public static final String METRIC_SIP_STATE_FETCH_SUCCESS = "GetStateSuccess";
    public static final String METRIC_SIP_STATE_FETCH_COMPLETE_SUCCESS = "GetStateCompleteSuccess";
    public static final String METRIC_SIP_STATE_FETCH_PARTIAL_SUCCESS = "GetStatePartialSuccess";
    public static final String METRIC_SIP_STATE_FETCH_FAILURE = "GetStateFailure";
    public static final String METRIC_SIP_HANDLED_STATE_ERROR = "StatesHandledError";
    /**
     * Unlike the event keys around it, this value is a dotted package-style name rather than a
     * single CamelCase word.
     */
    public static final String METRIC_PACKAGE_NAME = "com.amazon.gloria.smarthome";
    /**
     * Its casing "MultiModal" differs from "Multimodal" in the METRIC_SIP_STATE value, so a
     * case-sensitive comparison treats the two as different words.
     */
    public static final String METRIC_PROGRAM_NAME = "MultiModalSmartHome";
    public static String METRIC_CLICK_TARGET_ACTION = "ClickTargetAction";
    /**
     * These three fields have no METRIC_ prefix, but they are keys of the same kind.
     */
    public static final String CHANGE_ACTION_NAME = "ChangeAction";
    public static final String CHANGE_FROM_CLOUD = "CloudChange";
    public static final String CHANGE_FROM_DEVICE = "DeviceChange";
    public static final String VIEWCOUNT_COUNTER_NAME = "ViewCount";
    public static final String METRIC_SIP_CONTROL_WHEN_DISABLED = "SIPControlWhenDisabled";

    // Dashboard activity metric
    public static final String METRIC_DASHBOARD_ACTIVITY = "DashboardActivity";

    //This section contains Metric Keys for SHP Dashboard.
    public static final String METRIC_DASHBOARD_COUNT_EXCEEDED_THAN_SUPPORTED = "DashboardExceededEntityCount";
    public static final String METRIC_GROUP_MANAGEMENT_BACK_BUTTON_PRESSED = "GroupManagementBackButtonPressed";
    public static final String METRIC_TYPE_CHANGE_BACK_BUTTON_PRESSED = "TypeChangeBackButtonPressed";
    public static final String METRIC_NEW_GROUP_BACK_BUTTON_PRESSED = "NewGroupBackButtonPressed";
    public static final String METRIC_ROUTINE_BACK_BUTTON_PRESSED = "RoutineBackButtonPressed";
    public static final String METRIC_DEVICE_SETTING_BACK_BUTTON_PRESSED = "DeviceSettingBackButtonPressed";
    /**
     * The value uses "Invoked" where the field name ends in "INVOKE".
     */
    public static final String METRIC_DASHBOARD_ROUTINES_INVOKE = "DashboardRoutinesInvoked";

    //Metric Keys for Smart Home Discovery
    public static final String METRIC_DISCOVERY_ACTION = "DiscoveryAction";
    public static final String METRIC_DISCOVERY_ACTION_INITIATED = "DiscoveryInitiated";
    public static final String METRIC_DISCOVERY_ACTION_FAILED = "DiscoveryFailed";
    public static final String METRIC_DISCOVERY_ACTION_COMPLETED_WITH_NO_DEVICES_DISCOVERED = 
            "DiscoveryCompletedWithNoDevices";
    public static final String METRIC_DISCOVERY_ACTION_COMPLETED_WITH_DEVICES_DISCOVERED = 
            "DiscoveryCompletedWithDevices";
    /**
     * The value ends in "Count", so it is a different key from the plain
     * "DiscoveryCompletedWithDevices" above.
     */
    public static final String METRIC_DISCOVERY_ACTION_COMPLETED_WITH_MORE_DEVICES_DISCOVERED_COUNT = 
        "DiscoveryCompletedWithMoreDevicesDiscoveredCount";
    
    //Metric Keys for Post Discovery Experience
    public static final String METRIC_POST_DISCOVERY_ACTION = "PostDiscoveryAction";
    /**
     * The value drops the "Action" word that sits in the field name.
     */
    public static final String METRIC_POST_DISCOVERY_ACTION_CONFIG = "PostDiscoveryConfig";
    public static final String METRIC_POST_DISCOVERY_ACTION_CREATE_GROUP_SUCCESS = 
            "PostDiscoveryCreateGroupSuccess";
    public static final String METRIC_POST_DISCOVERY_ACTION_CREATE_GROUP_FAILED = 
            "PostDiscoveryCreateGroupFailed";
    public static final String METRIC_POST_DISCOVERY_ACTION_ADD_DEVICE_TO_GROUP_SUCCESS = 
            "PostDiscoveryAddDeviceToGroupSuccess";
    public static final String METRIC_POST_DISCOVERY_ACTION_ADD_DEVICE_TO_GROUP_FAILED = 
            "PostDiscoveryAddDeviceToGroupFailed";
    public static final String METRIC_POST_DISCOVERY_ACTION_RENAME_DEVICE_SUCCESS = 
            "PostDiscoveryRenameDeviceSuccess";
    public static final String METRIC_POST_DISCOVERY_ACTION_RENAME_DEVICE_FAILED = 
            "PostDiscoveryRenameDeviceFailed";
    public static final String METRIC_POST_DISCOVERY_ACTION_MODIFY_DEVICE_TYPE_SUCCESS = 
            "PostDiscoveryModifyDeviceTypeSuccess";
    public static final String METRIC_POST_DISCOVERY_ACTION_MODIFY_DEVICE_TYPE_FAILED = 
            "PostDiscoveryModifyDeviceTypeFailed";
    public static final String METRIC_POST_DISCOVERY_ACTION_ADD_SCENE_TO_GROUP_SUCCESS = 
            "PostDiscoveryAddSceneToGroupSuccess";
    public static final String METRIC_POST_DISCOVERY_ACTION_ADD_SCENE_TO_GROUP_FAILED = 
            "PostDiscoveryAddSceneToGroupFailed";

    //Metric Keys for DWCS calls
    public static final String METRIC_DWCS_PERFORM_DISCOVERY = "DWCSPerformDiscovery";
    public static final String METRIC_DWCS_CREATE_ALIAS = "DWCSCreateAlias";
    public static final String METRIC_DWCS_CREATE_GROUP = "DWCSCreateGroup";
    public static final String METRIC_DWCS_SET_CUSTOM_APPLIANCE_TYPE = "DWCSSetCustomApplianceType";
    public static final String METRIC_DWCS_LIST_DEVICES = "DWCSListDevices";
    public static final String METRIC_DWCS_LIST_GROUPS = "DWCSListGroups";
    public static final String METRIC_DWCS_UPDATE_GROUP = "DWCSUpdateGroup";
    public static final String METRIC_DWCS_UPDATE_ALIAS = "DWCSUpdateAlias";
    /**
     * This is the exception in the DWCS group: the value inserts "SmartHome"
     * ("DWCSSmartHomeGetState").
     */
    public static final String METRIC_DWCS_GET_STATE = "DWCSSmartHomeGetState";
    public static final String METRIC_DWCS_BULB_POWER_STATE = "DWCSBulbPowerState";
    public static final String METRIC_DWCS_GROUP_POWER_STATE = "DWCSGroupPowerState";

    /* Feature Routines Metrics */
    public static final String METRIC_FEATURE_ROUTINE_ACTION = "FeatureRoutinesAction";
    /**
     * The value drops the leading "Routines" of the field name and keeps "CreateFeatureRoutine".
     */
    public static final String METRIC_ROUTINES_CREATE_FEATURE_ROUTINE_SUCCESS = "CreateFeatureRoutineSuccess";
    public static final String METRIC_ROUTINES_CREATE_FEATURE_ROUTINE_FAILURE = "CreateFeatureRoutineFailure";
    public static final String METRIC_ROUTINES_EXECUTION_SUCCESS = "RoutinesExecutionSuccess";
    public static final String METRIC_ROUTINES_EXECUTION_FAILURE = "RoutinesExecutionFailure";
    /**
     * Type and status keys sit among the outcome keys but name a category rather than a result.
     */
    public static final String METRIC_ROUTINES_TYPE = "RoutinesType";
    public static final String METRIC_FEATURE_ROUTINE_EXECUTION_SUCCESS = "FeatureRoutineExecutionSuccess";
    public static final String METRIC_ROUTINES_STATUS = "RoutinesStatus";
    public static final String METRIC_FEATURE_ROUTINE_EXECUTION_FAILURE = "FeatureRoutineExecutionFailure";
    public static final String METRIC_ROUTINES_UPDATE_STATUS_SUCCESS = "RoutinesUpdateStatusSuccess";
    public static final String METRIC_ROUTINES_UPDATE_STATUS_FAILURE = "RoutinesUpdateStatusFailure";
    public static final String METRIC_ROUTINES_ACTION = "RoutinesAction";
    /**
     * The value keeps both "Routines" and "Featured", matching the field name word for word.
     */
    public static final String METRIC_ROUTINES_MORE_FEATURED_BUTTON_PRESSED = "RoutinesMoreFeaturedButtonPressed";
}
