/*
 * Wraps another SmartHomeOperationsProvider with a local device cache, so device lists can be
 * answered from stored entities and later refreshed from the delegate. getDevices reads a snapshot
 * through getCachedDevices, may answer early with a filtered copy, then asks the delegate;
 * GetDeviceFromNetworkCallback compares the answer with the snapshot in needCacheUpdate and, when
 * they differ, writes it through updateDeviceCache before filtering and reporting. updateUsage
 * works on the cache alone, stamping a last-used time on a matched or newly made unknown entity,
 * and updateDeviceCache carries such times onto fresh entities. Most other operations go to the
 * delegate unchanged.
 */
package com.amazon.multimodal.smarthome.capabilities.provider;

import com.amazon.multimodal.smarthome.capabilities.cache.SmartHomeCache;
import com.amazon.multimodal.smarthome.capabilities.filter.TargetTypeFilter;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeEntityUnknown;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.filter.DeviceFilter;
import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.commons.filter.GroupFilter;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListDevicesSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.RequestCachePolicy;
import com.amazon.multimodal.smarthome.commons.request.UpdateUsageRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListDevicesSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.UpdateUsageResponse;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SmartHomeOperationsCacheProvider implements SmartHomeOperationsProvider {
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
                    SmartHomeOperationsCacheProvider.class.getSimpleName());
    /**
     * Store for cached devices and groups; every cache read and write in this class goes through
     * it, and isCacheEnabled decides whether needCacheUpdate and updateDeviceCache touch it at
     * all.
     */
    private SmartHomeCache mSmartHomeDeviceCache = null;
    /**
     * Delegate that does the actual work; any operation this class does not answer from the cache
     * is forwarded to it, and getDevices always reaches it unless the policy is CACHE_ONLY.
     */
    private SmartHomeOperationsProvider mSmartHomeOperationsProvider = null;

    public SmartHomeOperationsCacheProvider(SmartHomeOperationsProvider smartHomeOperationsProvider,
                                            SmartHomeCache smartHomeCache) {
        mSmartHomeOperationsProvider = smartHomeOperationsProvider;
        mSmartHomeDeviceCache = smartHomeCache;
    }


    /**
     * Device and group commands here and below are passed through untouched; none of them writes
     * to the cache in this class, so cached entities change only through getDevices, updateUsage
     * or a cleared cache.
     */
    @Override
    public void setDeviceState(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.setDeviceState(baseSmartHomeRequest);
    }

    /**
     * Get all devices discovered in IOT network, bypassing the cache.
     *
     * @param baseSmartHomeRequest request
     */
    @Override
    public void getDiscoveredDevices(BaseSmartHomeRequest baseSmartHomeRequest) {
        // Wraps the caller's callback so that a successful but empty result is reported as a
        // failure. A response that is not successful but still arrives through onSuccess is also
        // reported as a failure.
        ListDevicesSmartHomeRequest listDevicesSmartHomeRequest = new ListDevicesSmartHomeRequest(
                baseSmartHomeRequest.getOperation(), baseSmartHomeRequest.getAppContext(),
                new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        ListDevicesSmartHomeResponse listDevicesSmartHomeResponse =
                                (ListDevicesSmartHomeResponse) response;
                        if (response.isSuccess()) {
                            if (listDevicesSmartHomeResponse
                                    .getSmartHomeDevices().isEmpty() && listDevicesSmartHomeResponse
                                    .getSmartHomeGroups().isEmpty()) {
                                baseSmartHomeRequest.getCallback().onFailure(listDevicesSmartHomeResponse);
                            } else {
                                baseSmartHomeRequest.getCallback().onSuccess(listDevicesSmartHomeResponse);
                            }
                        } else {
                            baseSmartHomeRequest.getCallback().onFailure(listDevicesSmartHomeResponse);
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse response) {
                        baseSmartHomeRequest.getCallback().onFailure(response);
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse response) {
                        baseSmartHomeRequest.getCallback().onUpdate(response);
                    }
                });
        // Goes straight to the delegate's getDevices with a new request, so the cache is neither
        // read nor written on this path.
        mSmartHomeOperationsProvider.getDevices(listDevicesSmartHomeRequest);
    }

    /**
     * Serves a device list according to the request's cache policy, using the cache snapshot, the
     * delegate, or both. With a policy that has RETURN_CACHED_RESPONSE set and a cache holding
     * three devices of which the request's filters keep one, the caller gets onSuccess with that
     * one device at once and, later, onUpdate only if the network answer differs from the
     * snapshot. If the filters keep none, nothing is sent early and the network answer arrives as
     * onSuccess.
     */
    @Override
    public void getDevices(final BaseSmartHomeRequest baseSmartHomeRequest) {
        // Unfiltered snapshot of the cache taken before any network call; it is handed to the
        // callback as the baseline for the later comparison.
        ListDevicesSmartHomeResponse cachedResponse = getCachedDevices();
        // The request's filters are applied to a copy, so the snapshot keeps every entity for the
        // comparison with the network answer.
        ListDevicesSmartHomeResponse filteredCachedResponse = new ListDevicesSmartHomeResponse();
        filteredCachedResponse.setIsServerResponse(false);
        filteredCachedResponse.setIsSuccess(cachedResponse.isSuccess());
        filteredCachedResponse.setSmartHomeDevices(cachedResponse.getSmartHomeDevices());
        filteredCachedResponse.setSmartHomeGroups(cachedResponse.getSmartHomeGroups());
        filterSmartHomeEntities(filteredCachedResponse, baseSmartHomeRequest.getFilters());
        RequestCachePolicy cachePolicy = baseSmartHomeRequest.getCachePolicy();
        logger.logi("getDevices", "Cache policy: " + cachePolicy);
        // CACHE_ONLY answers from the cache alone and never calls the delegate, even when the
        // cache is empty or its read failed, in which case the caller gets onSuccess with whatever
        // the snapshot holds.
        if (cachePolicy.equals(RequestCachePolicy.CACHE_ONLY)) {
            baseSmartHomeRequest.getCallback().onSuccess(filteredCachedResponse);
        } else {
            // RETURN_CACHED_RESPONSE is read through the policy instance. The cached answer is
            // delivered early only when it holds at least one device or group after the request's
            // filters, so an empty answer never counts.
            boolean returnCached = cachePolicy.RETURN_CACHED_RESPONSE
                    && filteredCachedResponse != null
                    && responseHasEntities(filteredCachedResponse);

            if (returnCached) {
                baseSmartHomeRequest.getCallback().onSuccess(filteredCachedResponse);
            }

            // The network request carries the unfiltered snapshot and whether an early answer went
            // out, so the callback can choose between onSuccess, onUpdate or silence.
            ListDevicesSmartHomeRequest listDevicesSmartHomeRequest = new ListDevicesSmartHomeRequest(
                    baseSmartHomeRequest.getOperation(), baseSmartHomeRequest.getAppContext(),
                    new GetDeviceFromNetworkCallback(baseSmartHomeRequest, cachedResponse, returnCached));
            mSmartHomeOperationsProvider.getDevices(listDevicesSmartHomeRequest);
        }
    }

    /**
     * A null list counts as empty; one device or one group is enough to return true.
     */
    private boolean responseHasEntities(ListDevicesSmartHomeResponse response) {
        return (response.getSmartHomeDevices() != null && response.getSmartHomeDevices().size() > 0) ||
                (response.getSmartHomeGroups() != null && response.getSmartHomeGroups().size() > 0);
    }

    /**
     * Builds the same callback getDevices constructs inline, for use by subclasses; getDevices
     * itself does not call this method.
     */
    protected GetDeviceFromNetworkCallback getDeviceFromNetworkCallback(
            final BaseSmartHomeRequest baseSmartHomeRequest, ListDevicesSmartHomeResponse cachedResponse,
            boolean cachedResponseReturnFlag) {
        return new GetDeviceFromNetworkCallback(baseSmartHomeRequest, cachedResponse, cachedResponseReturnFlag);
    }

    /**
     * Decides whether the network answer differs from the cached snapshot. It returns false when
     * the policy has no CACHE_UPDATE_SUPPORTED flag or the cache is disabled, so nothing is
     * written and no onUpdate follows. Otherwise devices are sorted by entity id and groups by
     * group id, ignoring case, and compared position by position, then each device's group ids and
     * each group's appliance ids are compared as unordered lists.
     */
    protected boolean needCacheUpdate(ListDevicesSmartHomeResponse cachedResponse,
                                      ListDevicesSmartHomeResponse response, RequestCachePolicy cachePolicy) {
        long startTime = System.currentTimeMillis();
        boolean needUpdate = false;
        if (!cachePolicy.CACHE_UPDATE_SUPPORTED) {
            needUpdate = false;
        } else if (mSmartHomeDeviceCache.isCacheEnabled()) {
            try {
                // Casts every element to SmartHomeDevice, so a device list holding any other
                // entity type throws and ends in the catch below.
                Comparator<BaseSmartHomeEntity> deviceComparator = new Comparator<BaseSmartHomeEntity>() {
                    @Override
                    public int compare(BaseSmartHomeEntity baseSmartHomeEntity,
                                       BaseSmartHomeEntity t1) {
                        return (((SmartHomeDevice) baseSmartHomeEntity).getEntityId().compareToIgnoreCase(
                                ((SmartHomeDevice) t1).getEntityId()));
                    }
                };

                Comparator<BaseSmartHomeEntity> groupComparator = new Comparator<BaseSmartHomeEntity>() {
                    @Override
                    public int compare(BaseSmartHomeEntity baseSmartHomeEntity,
                                       BaseSmartHomeEntity t1) {
                        return (((SmartHomeGroup) baseSmartHomeEntity).getGroupId().compareToIgnoreCase(
                                ((SmartHomeGroup) t1).getGroupId()));
                    }
                };

                // Copies are sorted rather than the responses' own lists, so the order the caller
                // receives is left as the delegate sent it.
                List<BaseSmartHomeEntity> cachedDeviceEntities = new ArrayList<>();
                List<BaseSmartHomeEntity> cachedGroupEntities = new ArrayList<>();

                cachedDeviceEntities.addAll(cachedResponse.getSmartHomeDevices());
                cachedGroupEntities.addAll(cachedResponse.getSmartHomeGroups());

                //sort
                Collections.sort(cachedDeviceEntities, deviceComparator);
                Collections.sort(cachedGroupEntities, groupComparator);

                List<BaseSmartHomeEntity> responseDeviceEntities = new ArrayList<>();
                List<BaseSmartHomeEntity> responseGroupEntities = new ArrayList<>();

                responseDeviceEntities.addAll(response.getSmartHomeDevices());
                responseGroupEntities.addAll(response.getSmartHomeGroups());

                Collections.sort(responseDeviceEntities, deviceComparator);
                Collections.sort(responseGroupEntities, groupComparator);

                // List.equals checks the sizes and then pairs elements by the entity classes'
                // equals, so the result depends on what those methods compare.
                if (responseDeviceEntities.equals(cachedDeviceEntities) &&
                        responseGroupEntities.equals(cachedGroupEntities)) {
                    needUpdate = false;
                } else {
                    needUpdate = true;
                }

                // Runs only when the sorted lists matched, so both sides have the same size and
                // the same index names the same device; a change in group membership alone still
                // triggers an update, for example group ids [g1] cached against [g1, g3] received.
                if (needUpdate == false) {
                    for (int iterator = 0; iterator < responseDeviceEntities.size(); iterator++) {
                        boolean ret = areListEqual(((SmartHomeDevice) responseDeviceEntities.get(iterator)).getGroupIds(),
                                ((SmartHomeDevice) cachedDeviceEntities.get(iterator)).getGroupIds());
                        if (ret == false) {
                            logger.logd("needCacheUpdate", "Device group mapping is changed. Needs cached updated");
                            needUpdate = true;
                            break;
                        }
                    }
                }

                // The same check from the group side, comparing each group's appliance ids with
                // the cached group at the same sorted position.
                if (needUpdate == false) {
                    for (int iterator = 0; iterator < responseGroupEntities.size(); iterator++) {
                        boolean ret = areListEqual(((SmartHomeGroup) responseGroupEntities.get(iterator)).getDevicesApplianceId(),
                                ((SmartHomeGroup) cachedGroupEntities.get(iterator)).getDevicesApplianceId());
                        if (ret == false) {
                            logger.logd("needCacheUpdate", "Device group mapping is changed. Needs cached updated");
                            needUpdate = true;
                            break;
                        }
                    }
                }

                logger.logd("needCacheUpdate", "needCacheUpdate: "
                        + needUpdate + " executionTime:" + (System.currentTimeMillis() - startTime));
            } catch (Exception e) {
                logger.loge("needCacheUpdate", "Exception", e);
                clearCache();
                needUpdate = true;
            }

        }
        return needUpdate;
    }

    /**
     * Compares two id lists ignoring order: both null gives true, one null or different sizes
     * gives false, otherwise both are sorted in place and compared. For example [g2, g1] and [g1,
     * g2] are both sorted to [g1, g2] and give true. The lists passed in are reordered by this
     * call.
     */
    private boolean areListEqual(List<String> list1, List<String> list2) {
        boolean equal;
        if (list1 == null && list2 == null) {
            equal = true;
        } else if ((list1 == null && list2 != null) || (list1 != null && list2 == null) || list1.size() != list2.size()) {
            equal = false;
        } else {
            Collections.sort(list1);
            Collections.sort(list2);
            equal = list1.equals(list2);
        }
        return equal;
    }

    @Override
    public void renameDevice(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.renameDevice(baseSmartHomeRequest);
    }

    @Override
    public void getDeviceDetails(BaseSmartHomeRequest baseSmartHomeRequest) {

    }

    @Override
    public void createGroup(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.createGroup(baseSmartHomeRequest);
    }

    @Override
    public void getGroups(BaseSmartHomeRequest baseSmartHomeRequest) {

    }

    @Override
    public void setGroupState(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.setGroupState(baseSmartHomeRequest);
    }

    @Override
    public void updateGroup(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.updateGroup(baseSmartHomeRequest);
    }

    @Override
    public void discovery(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.discovery(baseSmartHomeRequest);
    }

    @Override
    public void setType(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.setType(baseSmartHomeRequest);
    }

    /**
     * Records that an entity was just used by stamping the current time on it and storing it
     * through the cache's update; the delegate is never called. The caller gets onSuccess only
     * when an entity was found or made and the cache accepted it. A request that is not an
     * UpdateUsageRequest fails the cast and is reported through onFailure with the exception
     * attached.
     */
    @Override
    public void updateUsage(BaseSmartHomeRequest baseSmartHomeRequest) {
        UpdateUsageResponse updateUsageResponse = new UpdateUsageResponse();
        boolean isSuccess = false;
        try {
            UpdateUsageRequest updateUsageRequest = (UpdateUsageRequest) baseSmartHomeRequest;
            BaseSmartHomeEntity baseSmartHomeEntity =
                    getBaseSmartHomeEntity(updateUsageRequest.getEntityParam());
            // A null entity comes from a missing param, missing name or type, or an exception
            // during lookup, and ends as a failure below.
            if (baseSmartHomeEntity != null) {
                baseSmartHomeEntity.setLastUsedTime(System.currentTimeMillis());
                isSuccess = mSmartHomeDeviceCache.update(baseSmartHomeEntity);
            }
            updateUsageResponse.setIsSuccess(isSuccess);
            if (isSuccess) {
                baseSmartHomeRequest.getCallback().onSuccess(updateUsageResponse);
            } else {
                logger.loge("updateUsage", "Could not update cache");
                // Empty ErrorInfo with no exception, so the caller can tell a refused update apart
                // from the thrown-exception case in the catch.
                updateUsageResponse.setErrorInfo(new ErrorInfo());
                baseSmartHomeRequest.getCallback().onFailure(updateUsageResponse);
            }
        } catch (Exception e) {
            logger.loge("updateUsage", "Exception while updating usage in cache" + e.toString());
            updateUsageResponse.setIsSuccess(false);
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setException(e);
            updateUsageResponse.setErrorInfo(errorInfo);
            baseSmartHomeRequest.getCallback().onFailure(updateUsageResponse);
        }
    }

    @Override
    public void getDeviceState(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.getDeviceState(baseSmartHomeRequest);
    }


    /**
     * Stores the full network list while keeping each entity's last-used time from the cache.
     * Cached entities are indexed by id; a new entity takes the time of the cached entity with its
     * id or, failing that, of the unknown entity recorded for it by updateUsage. Failures are only
     * logged, so the caller still gets the network result.
     */
    private void updateDeviceCache(List<BaseSmartHomeEntity> listBaseSmartHomeDevice) {
        logger.logd("updateDeviceCache", "Updating device cache");
        if (mSmartHomeDeviceCache.isCacheEnabled()) {
            try {
                Map<String, BaseSmartHomeEntity> mapIdToEntity = new HashMap<>();
                List<BaseSmartHomeEntity> listCachedSmartHomeEntity = mSmartHomeDeviceCache.getAll();
                // With an empty cache the map stays empty and no last-used time carries over.
                if (listCachedSmartHomeEntity == null || listCachedSmartHomeEntity.isEmpty()) {
                    // No need to do anything.
                } else {
                    for (BaseSmartHomeEntity entity : listCachedSmartHomeEntity) {
                        mapIdToEntity.put(EntityUtils.getEntityId(entity), entity);
                    }
                }
                for (BaseSmartHomeEntity newDevice : listBaseSmartHomeDevice) {
                    String entityId = EntityUtils.getEntityId(newDevice);
                    if (StringUtils.isNotBlank(entityId)) {
                        BaseSmartHomeEntity cachedEntity = mapIdToEntity.get(entityId);
                        if (cachedEntity == null) {
                            // An entity that updateUsage saved as unknown, because only its name
                            // and type were known, is found through this derived id so its usage
                            // time passes to the real entity.
                            String unknownEntityId = SmartHomeEntityUnknown.getUnknownIdFor(newDevice);
                            if (StringUtils.isNotBlank(unknownEntityId)) {
                                cachedEntity = mapIdToEntity.get(unknownEntityId);
                                entityId = unknownEntityId;
                            }
                        }
                        if (cachedEntity != null) {
                            newDevice.setLastUsedTime(cachedEntity.getLastUsedTime());
                            logger.logd("updateDeviceCache",
                                    "Updating last used time from entityId " + entityId);
                        }
                    }
                }
                // The whole list is handed to renew, including entities whose id is blank and
                // which were skipped for the time lookup above.
                boolean isRenewed = mSmartHomeDeviceCache.renew(listBaseSmartHomeDevice);
                if (!isRenewed) {
                    logger.loge("updateDeviceCache", "Failed to update cache");
                }
            } catch (Exception e) {
                logger.loge("updateDeviceCache", "Exception in while updating device list to cache" + e.toString());
            }
        }
    }

    /**
     * Finds the cached entity a usage request names, first by entity id, then by name among cached
     * entities of the given type. When neither matches, a new SmartHomeEntityUnknown with that
     * name and type is returned, which updateUsage then stores; a missing param, blank name or
     * type, or any exception gives null.
     */
    private BaseSmartHomeEntity getBaseSmartHomeEntity(
            UpdateUsageRequest.EntityParam entityParam) {
        BaseSmartHomeEntity baseSmartHomeEntity = null;
        try {
            if (entityParam == null) {
                logger.loge("getBaseSmartHomeEntity", "Invalid param.");
                return null;
            }
            String entityId = entityParam.getEntityId();
            String entityName = null;
            String entityType = null;
            // A blank or unknown id does not end the search; the name and type below are tried
            // next.
            if (StringUtils.isNotBlank(entityId)) {
                baseSmartHomeEntity = mSmartHomeDeviceCache.get(entityId);
                if (baseSmartHomeEntity != null) {
                    return baseSmartHomeEntity;
                }
            }
            entityName = entityParam.getEntityName();
            entityType = entityParam.getEntityType();
            if (StringUtils.isBlank(entityName) || StringUtils.isBlank(entityType)) {
                logger.loge("getBaseSmartHomeEntity", "Invalid name or type.");
                return null;
            }
            List<BaseSmartHomeEntity> listBaseSmartHomeEntity = mSmartHomeDeviceCache.getAll();
            if (listBaseSmartHomeEntity == null || listBaseSmartHomeEntity.isEmpty()) {
                baseSmartHomeEntity = null;
            } else {
                Set<String> targetTypeSet = new HashSet<>();
                // The type string is converted to a TargetType and used as the single value of a
                // TargetTypeFilter, so only cached entities of that type are searched by name.
                TargetType targetType = TargetType.convertToEnum(entityType);
                targetTypeSet.add(targetType.toString());
                Filter targetTypeFilter = new TargetTypeFilter();
                targetTypeFilter.setFilterSet(targetTypeSet);
                listBaseSmartHomeEntity = targetTypeFilter.filter(listBaseSmartHomeEntity);

                for (BaseSmartHomeEntity entity : listBaseSmartHomeEntity) {
                    // Case-sensitive exact match on the name; the first matching entity in the
                    // filtered list wins.
                    if (entityName.equals(entity.getName())) {
                        baseSmartHomeEntity = entity;
                        break;
                    }
                }
            }
            // Reached also when the cache is empty, so a usage record can exist before any device
            // list has been stored.
            if (baseSmartHomeEntity == null) {
                SmartHomeEntityUnknown smartHomeEntityUnknown = new SmartHomeEntityUnknown();
                smartHomeEntityUnknown.setName(entityName);
                smartHomeEntityUnknown.setType(entityType);
                baseSmartHomeEntity = smartHomeEntityUnknown;
                logger.logi("getBaseSmartHomeEntity", "Adding Unknown entity");
            }
        } catch (Exception e) {
            logger.loge("getBaseSmartHomeEntity", "Exception while getting device list from cache "
                    + e.toString());
            baseSmartHomeEntity = null;
        }
        return baseSmartHomeEntity;
    }

    /**
     * True when the cache read did not succeed or it found neither devices nor groups; entities of
     * any other type do not count, because getCachedDevices leaves them out.
     */
    public boolean isCacheEmpty() {
        boolean isCacheEmpty = false;
        ListDevicesSmartHomeResponse response = getCachedDevices();
        if (!response.isSuccess()
                || ((response.getSmartHomeDevices().isEmpty()) && response.getSmartHomeGroups().isEmpty())) {
            isCacheEmpty = true;
        }
        return isCacheEmpty;
    }

    /**
     * Reads every cached entity and splits it into devices and groups of a new response marked as
     * not from the server. Only after a full read is the response marked successful; an empty or
     * null cache list, or an exception, returns the response without that step. Entities that are
     * neither devices nor groups are dropped.
     */
    private ListDevicesSmartHomeResponse getCachedDevices() {
        ListDevicesSmartHomeResponse response = null;
        try {
            response = new ListDevicesSmartHomeResponse();
            response.setIsServerResponse(false);

            List<BaseSmartHomeEntity> cachedEntities = mSmartHomeDeviceCache.getAll();
            if (cachedEntities == null || cachedEntities.isEmpty()) {
                return response;
            }

            // The entities are added into the lists the new response already holds, and those same
            // lists are set back on it below.
            List<BaseSmartHomeEntity> deviceList = response.getSmartHomeDevices();
            List<BaseSmartHomeEntity> groupList = response.getSmartHomeGroups();

            for (BaseSmartHomeEntity entity : cachedEntities) {
                if (entity instanceof SmartHomeDevice) {
                    deviceList.add(entity);
                } else if (entity instanceof SmartHomeGroup) {
                    groupList.add(entity);
                }
            }
            // The cache keeps only the appliance ids of a group's devices, so each group is given
            // the cached devices with those ids, as a group of the network answer has them.
            for (BaseSmartHomeEntity group : groupList) {
                // Matches devices to a group by appliance id, checking every device against every
                // group.
                List<SmartHomeDevice> groupDevices = new ArrayList<>();
                for (BaseSmartHomeEntity device : deviceList) {
                    if (((SmartHomeGroup) group).getDevicesApplianceId().contains(((SmartHomeDevice) device).getApplianceId())) {
                        groupDevices.add((SmartHomeDevice) device);
                    }
                }
                ((SmartHomeGroup) group).setGroupDevices(groupDevices);
            }

            response.setSmartHomeDevices(deviceList);
            response.setSmartHomeGroups(groupList);
            response.setIsSuccess(true);
        } catch (Exception e) {
            logger.loge("getCachedDevices", "Exception in while getting device list from cache" + e.toString());
        }
        return response;
    }

    @Override
    public void listRoutines(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.listRoutines(baseSmartHomeRequest);
    }

    @Override
    public void executeRoutines(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.executeRoutines(baseSmartHomeRequest);
    }

    @Override
    public void listGroups(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.listGroups(baseSmartHomeRequest);
    }

    @Override
    public void viewCamera(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.viewCamera(baseSmartHomeRequest);
    }

    @Override
    public void setIntensityState(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.setIntensityState(baseSmartHomeRequest);
    }

    @Override
    public void createRecommendedRoutine(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.createRecommendedRoutine(baseSmartHomeRequest);
    }

    @Override
    public void setThermostatTemperature(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.setThermostatTemperature(baseSmartHomeRequest);
    }

    @Override
    public void setThermostatMode(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.setThermostatMode(baseSmartHomeRequest);
    }

    @Override
    public void listFeatureRoutine(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.listFeatureRoutine(baseSmartHomeRequest);
    }

    @Override
    public void updateRoutineStatus(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.updateRoutineStatus(baseSmartHomeRequest);
    }

    @Override
    public void proactiveDiscovery(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.proactiveDiscovery(baseSmartHomeRequest);
    }

    @Override
    public void setCookItem(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.setCookItem(baseSmartHomeRequest);
    }

    @Override
    public void findScannedItem(BaseSmartHomeRequest baseSmartHomeRequest) {
        mSmartHomeOperationsProvider.findScannedItem(baseSmartHomeRequest);
    }

    private void clearCache() {
        try {
            mSmartHomeDeviceCache.clear();
        } catch (Exception e) {
            logger.loge("clearCache", "clearCache: ", e);
        }
    }

    /**
     * Receives the delegate's device list for getDevices and decides what the caller sees, using
     * the outer instance's cache comparison, cache write and filter methods. It holds the original
     * request, the unfiltered cache snapshot, whether an early cached answer was sent, and the
     * cache policy read once at construction.
     */
    protected class GetDeviceFromNetworkCallback implements SmartHomeOperationCallback {
        private final BaseSmartHomeRequest request;
        private final ListDevicesSmartHomeResponse cachedResponse;
        /**
         * True when getDevices already delivered the cached answer through onSuccess; it turns the
         * network answer into an onUpdate, or into nothing when the data is unchanged.
         */
        private final boolean cachedResponseReturnFlag;
        private final RequestCachePolicy cachePolicy;

        GetDeviceFromNetworkCallback(BaseSmartHomeRequest request,
                                     ListDevicesSmartHomeResponse cachedResponse,
                                     boolean cachedResponseReturnFlag) {
            this.request = request;
            this.cachedResponse = cachedResponse;
            this.cachedResponseReturnFlag = cachedResponseReturnFlag;
            cachePolicy = request.getCachePolicy();
        }

        /**
         * For a successful response, the full entity list is compared with the snapshot and, if
         * needed, written to the cache before the request's filters cut it down. If filtering
         * leaves nothing, the caller gets onFailure even if a cached answer was already sent. An
         * unsuccessful response keeps cacheUpdate at its starting true, so a caller that already
         * has the cached answer receives it through onUpdate.
         */
        @Override
        public void onSuccess(BaseSmartHomeResponse response) {
            boolean cacheUpdate = true;
            ListDevicesSmartHomeResponse listDevicesSmartHomeResponse =
                    (ListDevicesSmartHomeResponse) response;
            if (response.isSuccess()) {
                ArrayList<BaseSmartHomeEntity> listBaseSmartHomeEntity = new ArrayList<>();
                listBaseSmartHomeEntity.addAll(listDevicesSmartHomeResponse.getSmartHomeDevices());
                listBaseSmartHomeEntity.addAll(listDevicesSmartHomeResponse.getSmartHomeGroups());
                // Compares against the cache snapshot taken before the request was sent, not the
                // cache's current state. Filters are applied to the response only after this step,
                // so the full entity list is compared and, when it differs, written to the cache.
                cacheUpdate = needCacheUpdate(cachedResponse,
                        (ListDevicesSmartHomeResponse) response, cachePolicy);
                if (cacheUpdate) {
                    updateDeviceCache(listBaseSmartHomeEntity);
                }
                filterSmartHomeEntities(listDevicesSmartHomeResponse, request.getFilters());
                if (!responseHasEntities(listDevicesSmartHomeResponse)) {
                    request.getCallback().onFailure(listDevicesSmartHomeResponse);
                    return;
                }
            }

            // Runs whether or not the network call succeeded, but not after onFailure was sent
            // for an empty list. When a cached answer was already delivered, the caller gets
            // onUpdate only if the data differed. Otherwise it gets onSuccess, even for an
            // unsuccessful response.
            if (cachedResponseReturnFlag && cacheUpdate) {
                request.getCallback().onUpdate(listDevicesSmartHomeResponse);
            } else if (!cachedResponseReturnFlag && cachePolicy != RequestCachePolicy.CACHE_ONLY){
                request.getCallback().onSuccess(listDevicesSmartHomeResponse);
            }
        }

        /**
         * Delegate failures pass straight to the caller and the cache is left unchanged, so a
         * caller that already received the cached answer may see onSuccess followed by onFailure.
         */
        @Override
        public void onFailure(BaseSmartHomeResponse response) {
            request.getCallback().onFailure(response);
        }

        @Override
        public void onUpdate(BaseSmartHomeResponse response) {
            request.getCallback().onUpdate(response);
        }
    }

    /**
     * Replaces the response's device and group lists with filtered copies: DeviceFilter instances
     * act only on devices and GroupFilter instances only on groups, applied in list order so each
     * works on the previous one's result. Filters of other kinds are ignored, and null filters
     * leave copies equal to the originals. Because new lists are set, lists shared with another
     * response are not changed.
     */
    private void filterSmartHomeEntities(ListDevicesSmartHomeResponse listDevicesSmartHomeResponse, List<Filter> filters) {
        List<BaseSmartHomeEntity> deviceFilteredList = new ArrayList<>();
        List<BaseSmartHomeEntity> groupFilteredList = new ArrayList<>();
        deviceFilteredList.addAll(listDevicesSmartHomeResponse.getSmartHomeDevices());
        groupFilteredList.addAll(listDevicesSmartHomeResponse.getSmartHomeGroups());
        if (filters != null) {
            for (Filter filter : filters) {
                if (filter instanceof DeviceFilter) {
                    deviceFilteredList = filter.filter(deviceFilteredList);
                } else if (filter instanceof GroupFilter) {
                    groupFilteredList = filter.filter(groupFilteredList);
                }
            }
        }
        listDevicesSmartHomeResponse.setSmartHomeDevices(deviceFilteredList);
        listDevicesSmartHomeResponse.setSmartHomeGroups(groupFilteredList);
    }
}
