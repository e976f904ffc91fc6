/*
 * Fetches the current state of the smart home entities whose ids are carried in the event context,
 * and writes the results back into the shared presenter data provider. handleRequest passes the
 * event to FetchEntityStatesManager together with a batch strategy and this capability. handle
 * resolves the ids to devices and groups, builds one GetStateRequest and executes it through the
 * device controller. The request callback applies the returned capability lists and errors through
 * processGetStateResponse, which must run before the operation notifier fires because it replaces
 * the context's data (a list of id strings) with the list of updated entities.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.request.GetStateRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.getstate.GetStateResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.capabilities.manager.FetchEntityStatesManager;
import com.amazon.multimodal.smarthome.presenters.capabilities.startegy.FetchStatesBatchStrategy;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.SmartHomeEntityUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Capability that both queues a state fetch and performs it, with the response handling kept in
 * private helpers that accept either devices or groups.
 */
public class FetchEntityStateCapability implements SmartHomePresenterCapability {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", FetchEntityStateCapability.class.getSimpleName());

    @Override
    public boolean handleRequest(final SmartHomeEventContext smartHomeEventContext) {
        // The return value is always true; the fetch itself is left to FetchEntityStatesManager,
        // which is given this capability along with the batch strategy.
        FetchEntityStatesManager.getInstance().handle(smartHomeEventContext, new FetchStatesBatchStrategy(), this);
        return true;
    }

    /**
     * Builds and executes one state request for every resolvable id in the context data, then
     * returns true. It returns true even when no id resolves, in which case a request with an
     * empty appliance list is still executed.
     */
    public boolean handle(final SmartHomeEventContext smartHomeEventContext) {
        final SmartHomePresenterDataProvider dataProvider =  PresenterOperationsProvider.getInstance(smartHomeEventContext.getContext()).getDataProvider();
        final List<GetStateRequest.ApplianceTuple> appIdList = new ArrayList<>();
        List<String> entityList = new ArrayList<>();

        final List<BaseSmartHomeEntity> devices = new ArrayList<>();
        final List<BaseSmartHomeEntity> groups = new ArrayList<>();

        // Null data is treated as an empty id list. Any other non-List value fails the unchecked
        // cast with a ClassCastException.
        if (smartHomeEventContext.getData() != null) {
            entityList = (List<String>)smartHomeEventContext.getData();
        }
        for (String entityId : entityList) {
            BaseSmartHomeEntity smartHomeEntity = dataProvider.get(entityId);

            // Ids unknown to the data provider are logged and skipped. Entities that are neither a
            // SmartHomeDevice nor a SmartHomeGroup are silently dropped by the branches below.
            if (smartHomeEntity == null) {
                logger.logw("handleRequest", "EntityId is not present. Ignoring fetch request for this device");
                continue;
            }
            logger.logd("handleRequest", "Adding entity:" + smartHomeEntity.getName());
            if (smartHomeEntity instanceof SmartHomeDevice) {
                devices.add(smartHomeEntity);
            } else if (smartHomeEntity instanceof SmartHomeGroup) {
                groups.add(smartHomeEntity);
            }
        }

        logger.logi("handleRequest", "Devices:" + devices.size() + " , Groups:" + groups.size());

        Context context = smartHomeEventContext.getContext();

        // Devices are added before groups, so ids [d1, g1, d2] yield tuples in the order d1, d2,
        // g1. Devices are keyed by appliance id and groups by group id, each paired with its
        // appliance type.
        for (BaseSmartHomeEntity deviceEntity : devices) {
            appIdList.add(new GetStateRequest.ApplianceTuple(((SmartHomeDevice)deviceEntity).getApplianceId(), ((SmartHomeDevice)deviceEntity).getApplianceType()));
        }

        for (BaseSmartHomeEntity groupEntity : groups) {
            appIdList.add(new GetStateRequest.ApplianceTuple(((SmartHomeGroup)groupEntity).getGroupId(), ((SmartHomeGroup)groupEntity).getApplianceType()));
        }

        // Send devices and groups in the request
        logger.logi("handleRequest", "Initiating Fetch State operation for " +  appIdList.size() + " entities");
        GetStateRequest getStateRequest = new GetStateRequest("device_state_get", context,
                new SmartHomeOperationCallback() {
                    Comparator<BaseSmartHomeEntity> comparator = new Comparator<BaseSmartHomeEntity>() {
                        @Override
                        public int compare(BaseSmartHomeEntity e1, BaseSmartHomeEntity e2) {
                            return e1.getName().compareToIgnoreCase(e2.getName());
                        }
                    };
                    @Override
                    public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                        // Response processing must come first, so that the context data already
                        // holds the updated entities when the notifier reads it.
                        processGetStateResponse(dataProvider, baseSmartHomeResponse, smartHomeEventContext);
                        SmartHomePresenterOpsNotifier smartHomePresenterOpsNotifier = smartHomeEventContext.getOperationNotifier();
                        if (smartHomePresenterOpsNotifier != null) {
                            smartHomePresenterOpsNotifier.onSuccess(smartHomeEventContext);
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                        // Both this log line and the loop below cast the failure response to
                        // GetStateResponse and use its list of requested appliance ids.
                        logger.logi("handleRequest", "onFailure: Failed to fetch state. Adding error information. Response requested size:" +
                            ((GetStateResponse)baseSmartHomeResponse).getRequestedAppliances().size());
                        final ErrorInfo errorInfo = baseSmartHomeResponse.getErrorInfo();

                        final SmartHomePresenterDataProvider presenterDataProvider = PresenterOperationsProvider.getInstance(smartHomeEventContext.getContext()).getDataProvider();

                        // Marks every requested id with the top-level error. A direct key lookup
                        // is tried first, then a search of the devices by appliance id. Groups and
                        // devices have their error cleared and then get a fresh EntityErrorInfo
                        // built from the response's error code.
                        for (String applianceId : ((GetStateResponse)baseSmartHomeResponse).getRequestedAppliances()) {
                            BaseSmartHomeEntity smartHomeEntity = presenterDataProvider.get(applianceId);
                            if (smartHomeEntity instanceof SmartHomeGroup) {
                                logger.logi("handleRequest", "Updating errorstate for entityid: " + ((SmartHomeGroup)smartHomeEntity).getEntityId());
                            } else if (smartHomeEntity instanceof SmartHomeDevice) {
                                logger.logi("handleRequest", "Updating errorstate for entityid: " + ((SmartHomeDevice)smartHomeEntity).getEntityId());
                            }
                            // Maybe failure has come for applianceId
                            if (smartHomeEntity == null) {
                                smartHomeEntity = SmartHomeEntityUtils.searchDeviceByApplianceId(applianceId, presenterDataProvider.getDevices());
                            }

                            if (smartHomeEntity == null) {
                                logger.loge("handleRequest", "Entity not present in data store for key:" + applianceId);
                                continue;
                            }
                            if (smartHomeEntity instanceof SmartHomeGroup) {
                                ((SmartHomeGroup)smartHomeEntity).clearEntityError();
                                EntityErrorInfo groupErrorInfo = new EntityErrorInfo();
                                groupErrorInfo.setCode(errorInfo.getErrorCode().toString());
                                groupErrorInfo.setMessage(FluidLibUtils.getErrorNotificationMessage(smartHomeEventContext.getContext(),
                                    ErrorInfo.getErrorCodeFromErrorString(groupErrorInfo.getCode())));
                                ((SmartHomeGroup)smartHomeEntity).setStateError(groupErrorInfo);
                            } else if (smartHomeEntity instanceof SmartHomeDevice) {
                                ((SmartHomeDevice)smartHomeEntity).clearEntityError();

                                // Add error state
                                EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
                                // The code is stored as a string and then mapped back to an
                                // ErrorCode, which selects the notification message shown for it.
                                entityErrorInfo.setCode(errorInfo.getErrorCode().toString());
                                entityErrorInfo.setMessage(FluidLibUtils.getErrorNotificationMessage(smartHomeEventContext.getContext(),
                                    ErrorInfo.getErrorCodeFromErrorString(entityErrorInfo.getCode())));
                                logger.logi("handleRequest", "Entity: " + ((SmartHomeDevice)smartHomeEntity).getEntityId() + " , code: " +
                                    entityErrorInfo.getCode() + " , Message: " +  entityErrorInfo.getMessage());
                                ((SmartHomeDevice)smartHomeEntity).setStateError(entityErrorInfo);

                            }
                            // Persists the entity, which now carries the error whether it is a
                            // group or a device.
                            presenterDataProvider.update(smartHomeEntity);
                        }

                        // Running the normal response processing afterwards lets any per-entity
                        // states or errors in the failure response override the blanket error set
                        // above. It also converts the context data into the entity list before the
                        // notifier is told of the failure.
                        processGetStateResponse(dataProvider, baseSmartHomeResponse, smartHomeEventContext);
                        SmartHomePresenterOpsNotifier smartHomePresenterOpsNotifier = smartHomeEventContext.getOperationNotifier();
                        if (smartHomePresenterOpsNotifier != null) {
                            smartHomePresenterOpsNotifier.onFailure(smartHomeEventContext);
                        }
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("handleRequest", "onUpdate()");
                    }
        }, appIdList);

        logger.logd("fetchListOfDevices", "appIDList:" + appIdList.toString());
        // Execute request
        PresenterOperationsProvider.getInstance(smartHomeEventContext.getContext()).getDeviceSmartHomeController().execute(getStateRequest);
        return true;
    }

    /**
     * Applies a GetStateResponse in two passes: states first, then errors. Because the error pass
     * runs second, an entity present in both maps ends with the error, except for
     * UnsupportedV2DeviceForQueryException, which only clears it. Response keys may be entity ids
     * or appliance ids. Touched entities are collected in entityPop under their entity id, so the
     * output list can later be matched against the requested ids.
     */
    private void processGetStateResponse(SmartHomePresenterDataProvider smartHomePresenterDataProvider, BaseSmartHomeResponse baseSmartHomeResponse, SmartHomeEventContext smartHomeEventContext) {
        Map<String, List<SmartHomeEntityCapability>> entityListMap = ((GetStateResponse)baseSmartHomeResponse).getDeviceStates();
        Map<String, EntityErrorInfo> entityErrorInfoMap = ((GetStateResponse)baseSmartHomeResponse).getDeviceStateErrors();


        final Map<String, BaseSmartHomeEntity> entityPop = new HashMap<>();

        logger.logd("processGetStateResponse", "Error Map: " + entityErrorInfoMap.toString());

        // Loop and populate data
        for (final Map.Entry<String, List<SmartHomeEntityCapability>> entry : entityListMap.entrySet()) {
            List<SmartHomeEntityCapability> capabilityList =  entry.getValue();
            logger.logd("processGetStateResponse", "ID: " + entry.getKey() + " , Capability Size:" + capabilityList.size());
            // A key that is not an entity id is retried as an appliance id among the devices. Keys
            // that match neither are logged and skipped.
            BaseSmartHomeEntity smartHomeEntity = smartHomePresenterDataProvider.get(entry.getKey());
            // maybe success is received for applianceId
            if (smartHomeEntity == null) {
                smartHomeEntity = SmartHomeEntityUtils.searchDeviceByApplianceId(entry.getKey(), smartHomePresenterDataProvider.getDevices());
            }

            if (smartHomeEntity == null) {
                logger.loge("processGetStateResponse", "Entity not present in data store for key:" + entry.getKey());
                continue;
            }

            // Populate the smarthomeEntity capability record with values
            if (smartHomeEntity instanceof SmartHomeGroup) {
                ((SmartHomeGroup)smartHomeEntity).clearEntityError();
                ((SmartHomeGroup)smartHomeEntity).setDeviceCapabilitiesInfo((ArrayList<SmartHomeEntityCapability>)entry.getValue());
                logger.logd("processGetStateResponse", "Populating Group with groupEntityId : " + ((SmartHomeGroup)smartHomeEntity).getEntityId() + " , Name:"
                    + smartHomeEntity.getName() + " , Capability list size:" + entry.getValue().size());
                entityPop.put(((SmartHomeGroup)smartHomeEntity).getEntityId(), smartHomeEntity);
            } else if (smartHomeEntity instanceof SmartHomeDevice) {
                ((SmartHomeDevice)smartHomeEntity).clearEntityError();
                ((SmartHomeDevice)smartHomeEntity).setDeviceCapabilitiesInfo(entry.getValue());
                logger.logd("processGetStateResponse", "Populating Device with applianceId: " + ((SmartHomeDevice)smartHomeEntity).getApplianceId() + " , Name:"
                    + smartHomeEntity.getName() + " , Capability list size:" + entry.getValue().size());
                entityPop.put(((SmartHomeDevice)smartHomeEntity).getEntityId(), smartHomeEntity);
            }
            // Save update
            smartHomePresenterDataProvider.update(smartHomeEntity);
        }

        // Updating entities with their state errors
        for (String key : entityErrorInfoMap.keySet()) {
            // Error keys are resolved in the same two steps as state keys.
            BaseSmartHomeEntity errorSmartHomeEntity = smartHomePresenterDataProvider.get(key);
            // In case of error, it might come for applianceId
            if (errorSmartHomeEntity == null) {
                errorSmartHomeEntity = SmartHomeEntityUtils.searchDeviceByApplianceId(key, smartHomePresenterDataProvider.getDevices());
            }

            if (errorSmartHomeEntity == null) {
                logger.logw("processGetStateResponse", "Entity is null for entityId:" + key);
                continue;
            }
            if (errorSmartHomeEntity instanceof SmartHomeDevice || errorSmartHomeEntity instanceof SmartHomeGroup) {
                // The error info is looked up by the key the entity was resolved from, and falls
                // back to FAILED_UNKNOWN_ERROR only when that entry holds no info.
                String entityTargetApplianceId = getApplianceOrGroupId(errorSmartHomeEntity);
                EntityErrorInfo entityErrorInfo;
                if (entityErrorInfoMap.get(key) == null) {
                    // No error info found for this id, so use the default unknown error.
                    entityErrorInfo = initDefaultEntityErrorInfo();
                } else {
                    entityErrorInfo = entityErrorInfoMap.get(key);
                }

                // For this code, the continue skips both the provider update and the entityPop
                // entry. The output list then takes whatever entity the provider returns for that
                // id.
                if (ErrorInfo.ErrorCode.UnsupportedV2DeviceForQueryException
                    .equals(ErrorInfo.getErrorCodeFromErrorString(entityErrorInfo.getCode()))) {
                    clearEntityError(errorSmartHomeEntity);
                    continue;
                } else {
                    // Overwrites any message carried in the response with the notification text
                    // derived from the error code.
                    entityErrorInfo.setMessage(FluidLibUtils.getErrorNotificationMessage(smartHomeEventContext.getContext(),
                        ErrorInfo.getErrorCodeFromErrorString(entityErrorInfo.getCode())));
                    setStateError(errorSmartHomeEntity, entityErrorInfo, "processGetStateResponse");
                }
                smartHomePresenterDataProvider.update(errorSmartHomeEntity);

                if (errorSmartHomeEntity instanceof SmartHomeGroup) {
                    entityPop.put(((SmartHomeGroup)errorSmartHomeEntity).getEntityId(), errorSmartHomeEntity);
                } else if (errorSmartHomeEntity instanceof SmartHomeDevice) {
                    entityPop.put(((SmartHomeDevice)errorSmartHomeEntity).getEntityId(), errorSmartHomeEntity);
                }
            }


        }
        // Pass the updated entities to UI for loading.
        List<String> entityList = new ArrayList<>();
        // The context still holds the requested id strings at this point, because it is replaced
        // only at the end of this method.
        if (smartHomeEventContext.getData() != null) {
            entityList = (List<String>)smartHomeEventContext.getData();
        }
        final List<BaseSmartHomeEntity> smartHomeEntityRespnse = new ArrayList<>();
        // Keeps the order of the requested ids. Ids not touched by either pass fall back to the
        // provider's current entity, which is null for unknown ids, so the list set as context
        // data can contain nulls.
        for (String id : entityList) {
            if (entityPop.get(id) != null) {
                smartHomeEntityRespnse.add(entityPop.get(id));
            } else {
                smartHomeEntityRespnse.add(smartHomePresenterDataProvider.get(id));
            }

        }

        // Loading the UI with updated entities
        smartHomeEventContext.setData(smartHomeEntityRespnse);
    }

    /**
     * Returns the appliance id for a device, the group id for a group, and null for any other
     * entity type.
     */
    private String getApplianceOrGroupId(BaseSmartHomeEntity errorSmartHomeEntity) {
        String entityId = null;
        if (errorSmartHomeEntity instanceof SmartHomeDevice) {
            entityId = ((SmartHomeDevice)errorSmartHomeEntity).getApplianceId();
        } else if (errorSmartHomeEntity instanceof SmartHomeGroup) {
            entityId = ((SmartHomeGroup)errorSmartHomeEntity).getGroupId();
        }
        return entityId;
    }

    /**
     * Clears the entity error on a device or group. Other entity types are left unchanged.
     */
    private void clearEntityError(BaseSmartHomeEntity smartHomeEntity) {
        if (smartHomeEntity instanceof SmartHomeDevice) {
            ((SmartHomeDevice)smartHomeEntity).clearEntityError();
        } else if (smartHomeEntity instanceof SmartHomeGroup) {
            ((SmartHomeGroup)smartHomeEntity).clearEntityError();
        }
    }

    /**
     * Sets the error on a device or group and logs under the caller's method name. Other entity
     * types are ignored without logging.
     */
    private void setStateError(BaseSmartHomeEntity smartHomeEntity, EntityErrorInfo entityErrorInfo, String methodName) {
        if (smartHomeEntity instanceof SmartHomeDevice) {
            ((SmartHomeDevice)smartHomeEntity).setStateError(entityErrorInfo);
            logger.logi(methodName, "Updating errorinfo for entityId: " + ((SmartHomeDevice)smartHomeEntity).getEntityId());
        } else if (smartHomeEntity instanceof SmartHomeGroup) {
            ((SmartHomeGroup)smartHomeEntity).setStateError(entityErrorInfo);
            logger.logi(methodName, "Updating errorinfo for entityId: " + ((SmartHomeGroup)smartHomeEntity).getEntityId());
        }
    }

    /**
     * Fallback error used when the error map holds no info for an entity's key. Only the code is
     * set here, and the caller fills in the message.
     */
    private EntityErrorInfo initDefaultEntityErrorInfo() {
        EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
        entityErrorInfo.setCode(ErrorInfo.ErrorCode.FAILED_UNKNOWN_ERROR.toString());
        return entityErrorInfo;
    }


}
