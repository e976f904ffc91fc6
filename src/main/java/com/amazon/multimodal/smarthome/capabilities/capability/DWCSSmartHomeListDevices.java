/*
 * Fetches the user's smart-home network details from a remote endpoint and turns the returned JSON
 * into device and group objects for a list-devices request. executeQuery starts a timer and count
 * metric, then asks EndpointManager for the "networkDetail" value with an anonymous callback. On
 * success the callback parses devices before groups, because device parsing fills mDevicesInGroup,
 * which group parsing then reads to link the two. Results go into mResponse and on to the
 * request's callback. Every parse or transport failure is routed through the same onFailure, which
 * records failure metrics and reports an error response.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.Alias;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.verification.Verification;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListDevicesSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListDevicesSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extracts devices and groups from the DWCS response when a user requests all their devices and groups.
 */
public class DWCSSmartHomeListDevices {

    /**
     * SHLogger instance
     */
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeListDevices.class.getSimpleName());
    /**
     * <p>
     * Keys from the bridgeDetails part of the response
     */
    public static final String APPLIANCE_GROUPS_TAG = "applianceGroups";
    /**
     * Keys read inside each alias entry: ID names the nested id object, UUID the field inside it,
     * and ENABLED the flag checked by getFirstAlias.
     */
    public static final String UUID = "uuid";
    public static final String APPLIANCE_GROUP_NAME_TAG = "applianceGroupName";
    public static final String APPLIANCE_GROUP_ID_TAG = "applianceGroupIdentifier";
    public static final String ENDPOINTTYPE_ID_TAG = "endpointTypeId";
    public static final String APPLIANCE_TYPES_TAG = "applianceTypes";
    public static final String ID = "id";
    public static final String ENABLED = "enabled";
    public static final String CREATED_AT_TAG = "createdAt";
    public static final String REACHABILITY_TAG = "reachability";
    public static final String APPLIANCE_NETWORK_STATE_TAG = "applianceNetworkState";
    public static final String ALIASES = "aliases";
    public static final String IS_ENABLED = "isEnabled";
    /**
     * Tag represents the grouping of devices
     */
    public static final String GROUP_IDENTITY_TAG = "groupIdentity";
    /**
     * Path inside a device's tags object to the map whose first key may be GROUP_IDENTITY_TAG.
     */
    public static final String TAG_NAME_TO_VALUE_SET_MAP_TAG = "tagNameToValueSetMap";
    public static final String TAGS = "tags";
    public static final String CUSTOMER_DEFINED_DEVICE_TYPE = "customerDefinedDeviceType";
    /**
     * Enabled devices built by createDeviceList, in response order; handed to the response on
     * success.
     */
    List<BaseSmartHomeEntity> mDevices = new ArrayList<>();
    /**
     * Groups built by extractGroupsFromResponse, each already linked to its member devices.
     */
    List<BaseSmartHomeEntity> mGroups = new ArrayList<>();
    /**
     * Maps a group id to the devices tagged with it; written while devices are parsed and read
     * when groups are built, so device parsing must run first.
     */
    Map<String, List<SmartHomeDevice>> mDevicesInGroup = new HashMap<>();
    ListDevicesSmartHomeRequest mRequest;
    Context mAppContext;
    /**
     * Relative path handed to DWCSEndpoint for the request.
     */
    private static String dwcsUri = "/api/phoenix/";
    /**
     * Started just before the request and stopped first thing in either callback branch, so it
     * times the network call rather than the parsing.
     */
    private TimerMetric mTimerMetric;
    /**
     * Holds only "networkDetail", the one response key requested and later read; being a set,
     * repeated executeQuery calls do not add duplicates.
     */
    private final Set<String> paramSet = new HashSet<>();
    /**
     * Replaced with a fresh instance on failure, so a failed run reports only error info and none
     * of the partly parsed data.
     */
    private ListDevicesSmartHomeResponse mResponse = new ListDevicesSmartHomeResponse();
    private final MetricsHelper mMetricsHelper;

    /**
     * The cast means any request that is not a ListDevicesSmartHomeRequest throws
     * ClassCastException here.
     */
    public DWCSSmartHomeListDevices(final BaseSmartHomeRequest request, MetricsHelper metricsHelper) {
        mRequest = (ListDevicesSmartHomeRequest) request;
        mAppContext = request.getAppContext();
        mMetricsHelper = metricsHelper;
    }

    /**
     * Get the response for the list devices query
     *
     * @return response for list devices request
     */
    public ListDevicesSmartHomeResponse getResponse() {
        return mResponse;
    }

    /**
     * Run the list device query against DWCS.
     */
    public void executeQuery() {
        final EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);
        final EndpointResponseCallback<Map<String, String>> responseCallback = new EndpointResponseCallback<Map<String,
                String>>() {

            @Override
            public void onSuccess(final Map<String, String> response) {
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                // A null map goes to the else branch and is reported as a failure instead of being
                // parsed.
                if (response != null) {
                    try {
                        // Devices must be parsed before groups: the group step reads
                        // mDevicesInGroup, which only the device step fills.
                        extractDevicesFromResponse(response);
                        extractGroupsFromResponse(response);
                    } catch (final JSONException e) {
                        // A JSONException from either step abandons the whole result and reports a
                        // failure carrying the JSONEXCEPTION code.
                        logger.logwtf("executeQuery", "JSON parsing exception while extracting devices and groups." + e);
                        final BaseSmartHomeResponse errorResponse = new BaseSmartHomeResponse();
                        errorResponse.setIsSuccess(false);
                        ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
                        errorResponse.setErrorInfo(errorInfo);
                        // Calls this callback's own onFailure, so failure metrics and the request
                        // callback are handled in one place.
                        onFailure(errorResponse);
                        return;
                    }
                    // Reached only when both extraction steps finished without a JSONException.
                    mMetricsHelper.publishSuccessMetrics(mRequest.getAppContext(), "DWCSListDevices");
                    mResponse.setSmartHomeDevices(mDevices);
                    mResponse.setSmartHomeGroups(mGroups);
                    mResponse.setIsSuccess(true);
                    mRequest.getCallback().onSuccess(mResponse);
                } else {
                    logger.loge("executeQuery", response != null && response.get("networkDetail") != null ?
                            "networkDetail = " + response.get("networkDetail") : "networkDetail = null");
                    // Builds an error response with a fresh ErrorInfo and no code set, then shares
                    // the same failure path.
                    BaseSmartHomeResponse errorResponse = new BaseSmartHomeResponse();
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorResponse.setErrorInfo(errorInfo);
                    onFailure(errorResponse);
                }
            }

            @Override
            public void onFailure(final BaseSmartHomeResponse response) {
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                // Two failure metrics are published: a general one and one suffixed with the error
                // code name, for example "DWCSListDevices_JSONEXCEPTION".
                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSListDevices");
                mResponse = new ListDevicesSmartHomeResponse();
                mResponse.setErrorInfo(response.getErrorInfo());
                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(),
                        "DWCSListDevices_" +
                                mResponse.getErrorInfo().getErrorCode().name());
                mResponse.setIsSuccess(false);
                mRequest.getCallback().onFailure(mResponse);
            }
        };
        // The timer starts before the count metric and the request, so mTimerMetric is set before
        // any callback can stop it.
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mAppContext,
                "MultiModalSmartHome", "DWCSListDevices");
        mMetricsHelper.publishCountMetrics(mRequest.getAppContext(), "DWCSListDevices");
        paramSet.add("networkDetail");
        // The callback receives a map of the requested keys; only "networkDetail" is read from it.
        endpointManager.getResponseFromEndpoint(new DWCSEndpoint(dwcsUri, mAppContext), responseCallback, paramSet, null);
    }

    /**
     * <p>
     * Extracts and creates a JSON object from the response
     *
     * @param response from DWCS
     * @return JSONObject
     */
    private JSONObject extractJSONObjectFromResponse(final Map<String, String> response) throws JSONException {
        // Parses the "networkDetail" string and walks locationDetails twice, then
        // Default_Location. A missing locationDetails level throws JSONException, while a missing
        // Default_Location yields null, which both callers treat as nothing to extract.
        JSONObject jsonObject = new JSONObject(response.get("networkDetail"))
                .getJSONObject("locationDetails")
                .getJSONObject("locationDetails")
                .optJSONObject("Default_Location");
        if (jsonObject == null) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Parse and extract devices from the response
     *
     * @param response
     * @throws JSONException
     */
    private void extractDevicesFromResponse(final Map<String, String> response) throws JSONException {
        // The same networkDetail string is parsed again by extractGroupsFromResponse; the two
        // steps share no parsed object.
        JSONObject jsonObject = extractJSONObjectFromResponse(response);
        if (jsonObject != null) {
            // Bridge data sits under two nested "amazonBridgeDetails" levels; either one missing
            // throws JSONException and fails the whole request.
            jsonObject = jsonObject.getJSONObject("amazonBridgeDetails")
                    .getJSONObject("amazonBridgeDetails");
            // names() gives null for an object with no keys, in which case no device list is
            // built.
            final JSONArray jsonArray = jsonObject.names();
            JSONArray applianceDetails = new JSONArray();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries whose value is not a JSON object are skipped through the opt lookup.
                    final JSONObject applianceDetail = jsonObject.optJSONObject(jsonArray.getString(i));
                    if (applianceDetail != null) {
                        // Flattens every bridge's applianceDetails.applianceDetails map into one
                        // array of values and drops their keys; two bridges with 2 and 3
                        // appliances give a 5-element array.
                        final JSONObject skillObj = applianceDetail.getJSONObject("applianceDetails");
                        final Iterator<String> keys = ((JSONObject) skillObj.get("applianceDetails")).keys();
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            applianceDetails.put(((JSONObject) skillObj.get("applianceDetails")).get(key));
                        }
                    }
                }
                // Called once after all bridges are gathered, so every device passes through the
                // same per-device parsing.
                createDeviceList(applianceDetails);
            }
        }
    }

    /**
     * Parse and extract groups from the response
     *
     * @param response
     * @throws JSONException
     */
    private void extractGroupsFromResponse(final Map<String, String> response) throws JSONException {
        final JSONObject jsonObject = extractJSONObjectFromResponse(response);
        if (jsonObject != null) {
            // Groups sit under two nested "applianceGroups" levels; a missing level throws
            // JSONException, which fails the request in onSuccess.
            final JSONObject applianceGroupsObject = (JSONObject) ((JSONObject) jsonObject.get(APPLIANCE_GROUPS_TAG))
                    .get(APPLIANCE_GROUPS_TAG);
            final JSONArray groupKeys = applianceGroupsObject.names();
                /*create groups*/
            if (groupKeys != null) {
                for (int i = 0; i < groupKeys.length(); i++) {
                    // The group name is a direct field, while the id is read from the "value"
                    // field inside the nested identifier object.
                    final String groupName = ((JSONObject) applianceGroupsObject.get(groupKeys.get(i).toString()))
                            .get(APPLIANCE_GROUP_NAME_TAG).toString();
                    String groupId = ((JSONObject) ((JSONObject) applianceGroupsObject.get(groupKeys.get(i).toString()))
                            .get(APPLIANCE_GROUP_ID_TAG)).get("value").toString();
                    SmartHomeGroup smartHomeGroup = new SmartHomeGroup();
                    smartHomeGroup.setName(groupName);
                    smartHomeGroup.setGroupId(groupId);

                    // A group with no tagged devices still gets created, with an empty member
                    // list.
                    List<SmartHomeDevice> devices = mDevicesInGroup.get(groupId);
                    if (devices == null) {
                        devices = new ArrayList<>();
                    }
                    smartHomeGroup.setGroupDevices(devices);

                    // Links both ways: the group records each member's appliance id, and each
                    // device records the group's id and the group object.
                    for (final SmartHomeDevice device : devices) {
                        smartHomeGroup.addDeviceApplianceId(device.getApplianceId());
                        device.addGroupId(smartHomeGroup.getGroupId());
                        device.getGroups().add(smartHomeGroup);
                    }

                    mGroups.add(smartHomeGroup);
                    logger.logd("extractGroupsFromResponse", "Adding Group: " + smartHomeGroup);
                }
            }
        }
    }

    /**
     * create devices
     *
     * @param applianceDetails
     */
    private void createDeviceList(final JSONArray applianceDetails) {
        // Each element has its own try, so a malformed device is logged and skipped while the rest
        // are still parsed.
        if (applianceDetails != null) {
            for (int index = 0; index < applianceDetails.length(); index++) {
                try {
                    final JSONObject deviceDetail = (JSONObject) applianceDetails.get(index);
                    // isEnabled is compared as text; Boolean.valueOf is true only for "true",
                    // ignoring case, so any other value counts as disabled.
                    if (Boolean.valueOf(deviceDetail.get(IS_ENABLED).toString())) {
                        SmartHomeDevice smartHomeDevice = new SmartHomeDevice();

                        JSONArray ja = (JSONArray) deviceDetail.get(APPLIANCE_TYPES_TAG);
                        // The shared index i is reused later for the group-id loop.
                        int i = 0;
                        /* Add appliance types array from response to model */
                        for (i = 0; i < ja.length(); i++) {
                            smartHomeDevice.getApplianceTypes().add(ja.get(i).toString());
                        }

                        // These fields are required: if one is absent, get throws JSONException
                        // and the device is skipped.
                        smartHomeDevice.setName(deviceDetail.get("friendlyName").toString());
                        smartHomeDevice.setApplianceId(deviceDetail.get("applianceId").toString());
                        smartHomeDevice.setEntityId(deviceDetail.get("entityId").toString());
                        smartHomeDevice.setDeviceType(deviceDetail.get("deviceType").toString());
                        try {
                            // get throws when the key is absent, so that case ends in the empty
                            // catch and the custom appliance type stays unset.
                            if (deviceDetail.get(CUSTOMER_DEFINED_DEVICE_TYPE) != null) {
                                smartHomeDevice.setCustomApplianceType(deviceDetail.get(CUSTOMER_DEFINED_DEVICE_TYPE).toString());
                            }
                            /**
                             * Catch and ignore this exception since it means there is no custom appliance type.
                             */
                        } catch (JSONException e) {
                        }
                        smartHomeDevice.setEndpointTypeId(deviceDetail.get(ENDPOINTTYPE_ID_TAG).toString());
                        smartHomeDevice.setManufacturerName(deviceDetail.get("manufacturerName").toString());
                        smartHomeDevice.setFriendlyDescription(deviceDetail.get("friendlyDescription").toString());
                        // Reachability and creation time both come from the applianceNetworkState
                        // object; createdAt is read as text and parsed to a long.
                        smartHomeDevice.setReachability(((JSONObject) deviceDetail.get(APPLIANCE_NETWORK_STATE_TAG))
                                .get(REACHABILITY_TAG).toString());
                        smartHomeDevice.setCreationTime(Long.parseLong(((JSONObject) (JSONObject) deviceDetail.get(APPLIANCE_NETWORK_STATE_TAG))
                                .get(CREATED_AT_TAG).toString()));
                        smartHomeDevice.setVersion(deviceDetail.getString("version"));
                        final JSONArray aliases = (JSONArray) deviceDetail.get(ALIASES);
                        // Holds the first enabled alias, or null when none is enabled or the array
                        // is empty.
                        Alias alias = getFirstAlias(aliases);
                        smartHomeDevice.setAlias(alias);

                        // Only the first key the iterator yields is examined; if it is
                        // groupIdentity, the device joins every listed group, so ["g1","g2"] adds
                        // it to both lists.
                        final JSONObject tagNameToValueObject = (JSONObject) ((JSONObject) deviceDetail.get(TAGS)).get(TAG_NAME_TO_VALUE_SET_MAP_TAG);
                        Iterator<String> keys = tagNameToValueObject.keys();
                        if (keys.hasNext()) {
                            String key = keys.next();
                            if (key.equals(GROUP_IDENTITY_TAG)) {
                                final JSONArray groupIdArray = (JSONArray) tagNameToValueObject.get(key);
                                for (i = 0; i < groupIdArray.length(); i++) {
                                    final String groupId = groupIdArray.get(i).toString();
                                    // A group's list is created the first time one of its ids is
                                    // seen.
                                    if (!mDevicesInGroup.containsKey(groupId)) {
                                        mDevicesInGroup.put(groupId, new ArrayList<SmartHomeDevice>());
                                    }
                                    mDevicesInGroup.get(groupId).add(smartHomeDevice);
                                }
                            }
                        }

                        JSONArray capabilitiesArray = (JSONArray) (JSONArray) deviceDetail.get("capabilities");
                        // Capability and verification parse errors are handled inside, so they do
                        // not cause this device to be skipped.
                        parseCapabilityJSONArray(capabilitiesArray, smartHomeDevice);

                        JSONArray actionsArray = (JSONArray) (JSONArray) deviceDetail.get("actions");
                        for (int j = 0; j < actionsArray.length(); j++) {
                            smartHomeDevice.addDeviceAction(actionsArray.getString(j));
                        }

                        // Runs once the device's fields are populated.
                        smartHomeDevice.generateApplianceKey();
                        logger.logd("createDeviceList", "Adding device: " + smartHomeDevice.toString());
                        // The device joins mDevices only after every step above finished without
                        // an exception.
                        mDevices.add(smartHomeDevice);
                    } else {
                        logger.logd("createDeviceList", "Device is disabled: " +
                                (deviceDetail.get("friendlyName").toString()));
                    }
                } catch (JSONException e) {
                    logger.logwtf("createDeviceList", "Failed to parse JSON" + e);
                }
            }
        }
    }

    /**
     * Parse Capability JSONArray and find capabilities and associated verifications
     *
     * @param capabilitiesArray
     * @param smartHomeDevice
     */
    public void parseCapabilityJSONArray(JSONArray capabilitiesArray, SmartHomeDevice smartHomeDevice) {
        // A null or empty array is logged as an error and leaves the device with no capabilities.
        if (capabilitiesArray != null && capabilitiesArray.length() != 0) {
            try {
                // The try wraps the whole loop, so a JSONException stops at the failing entry but
                // keeps the capabilities already added.
                for (int j = 0; j < capabilitiesArray.length(); j++) {
                    JSONObject capabilityObject = (JSONObject) capabilitiesArray.get(j);
                    logger.logi("parseCapabilityJSONArray", "Capability: " + capabilityObject.getString("interfaceName"));
                    smartHomeDevice.addDeviceCapability(capabilityObject.getString("interfaceName"));
                    // optJSONArray yields null when the key is absent; the verification parser
                    // handles that in its else branch.
                    JSONArray verificationsArray = (JSONArray) capabilityObject.optJSONArray("verificationsRequired");
                    // Some capabilities may have verifications while some may not.
                    parseVerificationJSONArray(verificationsArray, smartHomeDevice);
                }
            } catch (JSONException e) {
                logger.logw("parseCapabilityJSONArray", "Failed to parse capability JSON array for " +
                        "device type:[" + smartHomeDevice.getCurrentApplianceType() + "], " +
                        "entityId:[" + smartHomeDevice.getEntityId() + "] " + e);
                // Swallow exception
            }
        } else {
            logger.loge("parseCapabilityJSONArray", "No capabilities for device type:[" +
                    smartHomeDevice.getCurrentApplianceType() + "], " +
                    "entityId:[" + smartHomeDevice.getEntityId() + "]");
        }
    }

    /**
     * Parse the Verification JSON Array from DWCS response and add valid values to Verification model objects
     *
     * @param verificationsArray
     * @param smartHomeDevice
     */
    private void parseVerificationJSONArray(JSONArray verificationsArray, SmartHomeDevice smartHomeDevice) {
        if (verificationsArray != null && verificationsArray.length() != 0) {
            try {
                // One mapper is reused for all entries of this array.
                ObjectMapper objectMapper = new ObjectMapper();
                for (int k = 0; k < verificationsArray.length(); k++) {
                    JSONObject verificationObject = (JSONObject) verificationsArray.get(k);
                    Verification verification = null;
                    // A Jackson binding failure affects only this entry: verification stays null
                    // and the entry is skipped.
                    try {
                        verification =
                                objectMapper.readValue(verificationObject.toString(), Verification.class);
                    } catch (IOException e) {
                        logger.loge("parseVerificationJSONArray", "Failed to parse Verification JSON:[" + (verificationObject.toString()) + "]" +
                                " or device type:[" + smartHomeDevice.getCurrentApplianceType() + "], " +
                                "entityId:[" + smartHomeDevice.getEntityId() + "] ", e);
                    }
                    // Only verifications that list at least one method are kept.
                    if (verification != null && verification.getVerificationMethods().size() > 0) {
                        smartHomeDevice.addVerification(verification);
                    }
                }
            } catch (JSONException e) {
                // A JSONException while reading entries stops the loop but keeps the verifications
                // already added.
                logger.logwtf("parseVerificationJSONArray", "Failed to parse Verification JSON array for " +
                        "device type:[" + smartHomeDevice.getCurrentApplianceType() + "], " +
                        "entityId:[" + smartHomeDevice.getEntityId() + "] " + e);

            }
            // Some capabilities may have verifications while some may not.
        } else {
            logger.logi("parseVerificationJSONArray", "No verifications for device type:[" +
                    smartHomeDevice.getCurrentApplianceType() + "], " +
                    "entityId:[" + smartHomeDevice.getEntityId() + "]");
        }
    }

    /**
     * Gets first valid alias from the alias array returned by DWCS.
     *
     * @param jsonArray alias array
     * @return valid Alias object
     */
    private Alias getFirstAlias(final JSONArray jsonArray) {
        // Returns the first entry whose enabled flag parses true; disabled or malformed entries
        // are skipped. For example, [disabled A, enabled B] gives B, and an array with no enabled
        // entry gives null.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                final Alias alias = new Alias();
                String id = ((JSONObject) ((JSONObject) jsonArray.get(i)).get(ID)).get(UUID).toString();
                String friendlyName = ((JSONObject) jsonArray.get(i)).get("friendlyName").toString();
                // parseBoolean is true only for "true", ignoring case; any other value means the
                // alias built in this pass is discarded.
                Boolean enabled = Boolean.parseBoolean(((JSONObject) jsonArray.get(i)).get(ENABLED).toString());
                alias.setId(id);
                alias.setFriendlyName(friendlyName);
                if (enabled) {
                    return alias;
                }
            } catch (JSONException e) {
                logger.loge("getFirstAlias", "Failed to parse alias JSON" + e);
            }
        }
        return null;
    }
}
