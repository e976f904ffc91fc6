/*
 * Routes each operation of the SmartHomeOperationsProvider interface to its own DWCS capability
 * object. Every supported method narrows the generic BaseSmartHomeRequest to the subtype that
 * capability expects, builds the capability with a fresh MetricsHelper, and calls executeQuery at
 * once. The class has no fields, so nothing carries over between calls. A caller must pass the
 * right request subtype for the method it invokes; a mismatch fails with ClassCastException before
 * any query runs. Operations the class cannot serve either do nothing or throw
 * UnsupportedOperationException, and callers see these two outcomes differently.
 */
package com.amazon.multimodal.smarthome.capabilities.provider;

import com.amazon.multimodal.smarthome.capabilities.capability.DWCSCreateRecommendedRoutine;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSFeaturedRoutinesList;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSRoutinesExecute;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSRoutinesList;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeBulbPowerState;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeCreateAlias;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeCreateGroup;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeFindScannedItem;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeGetState;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeGroupPowerState;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeListDevices;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeListGroups;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomePerformDiscovery;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeSetCustomApplianceType;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeSetIntensityState;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeSetThermostatMode;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeSetThermostatTemperature;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeUpdateAlias;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSSmartHomeUpdateGroup;
import com.amazon.multimodal.smarthome.capabilities.capability.DWCSUpdateRoutineStatus;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.CreateGroupRequest;
import com.amazon.multimodal.smarthome.commons.request.CreateOrUpdateAliasRequest;
import com.amazon.multimodal.smarthome.commons.request.CreateRecommendedRoutineRequest;
import com.amazon.multimodal.smarthome.commons.request.FindScannedItemSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.GetStateRequest;
import com.amazon.multimodal.smarthome.commons.request.IntensityStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeGroupRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.SetCustomApplianceTypeRequest;
import com.amazon.multimodal.smarthome.commons.request.SetThermostatModeRequest;
import com.amazon.multimodal.smarthome.commons.request.SetThermostatTemperatureRequest;
import com.amazon.multimodal.smarthome.commons.request.UpdateGroupRequest;
import com.amazon.multimodal.smarthome.commons.request.UpdateRoutineStatusRequest;

public class DWCSSmartHomeOperationsProvider implements SmartHomeOperationsProvider {

    @Override
    public void setDeviceState(final BaseSmartHomeRequest request) {
        // The cast to PowerStateChangeSmartHomeRequest means only power changes can reach this
        // path. Any other device-state request raises ClassCastException here.
        new DWCSSmartHomeBulbPowerState((PowerStateChangeSmartHomeRequest) request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void getDiscoveredDevices(final BaseSmartHomeRequest request) {
        // The base request is passed on without a cast, so any subtype is accepted. It uses the
        // same listing capability as getDevices.
        new DWCSSmartHomeListDevices(request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void getDevices(final BaseSmartHomeRequest request) {
        // This builds the same DWCSSmartHomeListDevices query as getDiscoveredDevices, so both
        // methods behave identically for a given request.
        new DWCSSmartHomeListDevices(request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void renameDevice(final BaseSmartHomeRequest request) {
        // The cast happens before the branch, so a request of the wrong type fails here whichever
        // path would have been taken.
        CreateOrUpdateAliasRequest createOrUpdateAliasRequest = (CreateOrUpdateAliasRequest) request;
        // If the request carries an alias id, that existing alias is updated. If the id is null, a
        // new alias is created instead, with the same request and a fresh MetricsHelper in both
        // cases.
        if (createOrUpdateAliasRequest.getAliasId() != null) {
            new DWCSSmartHomeUpdateAlias((CreateOrUpdateAliasRequest) request, new MetricsHelper()).executeQuery();
        } else {
            new DWCSSmartHomeCreateAlias((CreateOrUpdateAliasRequest) request,
                    new MetricsHelper()).executeQuery();
        }
    }

    /**
     * This returns without doing anything, so a caller gets neither a result nor an exception. The
     * unsupported methods in this class throw instead.
     */
    @Override
    public void getDeviceDetails(final BaseSmartHomeRequest request) {
        // No-op.
    }

    /**
     * This is a silent no-op like getDeviceDetails. In this class, listGroups is the method that
     * actually runs a group-listing query.
     */
    @Override
    public void getGroups(final BaseSmartHomeRequest request) {
        // No-op.
    }

    @Override
    public void setGroupState(final BaseSmartHomeRequest request) {
        // Group power changes need a PowerStateChangeGroupRequest. This is a different subtype
        // from the PowerStateChangeSmartHomeRequest that setDeviceState casts to.
        new DWCSSmartHomeGroupPowerState((PowerStateChangeGroupRequest) request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void updateGroup(final BaseSmartHomeRequest request) {
        // A request that is not an UpdateGroupRequest fails at the cast before any query is built.
        new DWCSSmartHomeUpdateGroup((UpdateGroupRequest) request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void discovery(final BaseSmartHomeRequest request) {
        // Discovery takes the base request without a cast, so any subtype is accepted.
        new DWCSSmartHomePerformDiscovery(request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void createGroup(final BaseSmartHomeRequest request) {
        // A request that is not a CreateGroupRequest fails at the cast, before the capability is
        // constructed.
        new DWCSSmartHomeCreateGroup((CreateGroupRequest) request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void setType(BaseSmartHomeRequest request) {
        // The cast to SetCustomApplianceTypeRequest is the only check on the request here.
        // executeQuery is called on the same line as construction.
        new DWCSSmartHomeSetCustomApplianceType((SetCustomApplianceTypeRequest) request, new MetricsHelper())
                .executeQuery();
    }

    @Override
    public void updateUsage(final BaseSmartHomeRequest request) {
        // This throws rather than returning silently, so callers of updateUsage, viewCamera,
        // proactiveDiscovery and setCookItem on this provider must be ready for
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("This operation is not supported by DWCS provider");
    }

    /**
     * This gets the state of the device referenced by the request.
     *
     * @param request the get-state request
     */
    @Override
    public void getDeviceState(final BaseSmartHomeRequest request) {
        // A request that is not a GetStateRequest fails at this cast.
        new DWCSSmartHomeGetState((GetStateRequest) request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void listRoutines(final BaseSmartHomeRequest request) {
        // Routine listing passes the base request through unchanged, with no cast.
        new DWCSRoutinesList(request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void executeRoutines(final BaseSmartHomeRequest request) {
        // Routine execution also takes the base request without a cast.
        new DWCSRoutinesExecute(request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void listGroups(final BaseSmartHomeRequest request) {
        // This method runs a real group-listing query, whereas getGroups above is a no-op.
        new DWCSSmartHomeListGroups(request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void viewCamera(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException("This operation is not supported by DWCS provider");
    }

    @Override
    public void setIntensityState(BaseSmartHomeRequest request) {
        // Intensity changes require an IntensityStateChangeSmartHomeRequest. Any other subtype
        // raises ClassCastException.
        new DWCSSmartHomeSetIntensityState((IntensityStateChangeSmartHomeRequest) request,
                new MetricsHelper()).executeQuery();
    }

    @Override
    public void createRecommendedRoutine(BaseSmartHomeRequest request) {
        // A request that is not a CreateRecommendedRoutineRequest fails at the cast.
        new DWCSCreateRecommendedRoutine((CreateRecommendedRoutineRequest) request, new MetricsHelper())
                .executeQuery();
    }

    @Override
    public void setThermostatTemperature(BaseSmartHomeRequest request) {
        // Temperature and mode are separate operations, each with its own request subtype and
        // capability.
        new DWCSSmartHomeSetThermostatTemperature((SetThermostatTemperatureRequest) request,
                new MetricsHelper()).executeQuery();
    }

    @Override
    public void setThermostatMode(BaseSmartHomeRequest request) {
        new DWCSSmartHomeSetThermostatMode((SetThermostatModeRequest) request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void listFeatureRoutine(BaseSmartHomeRequest request) {
        // Featured routines are listed from the base request with no cast, like listRoutines.
        new DWCSFeaturedRoutinesList(request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void updateRoutineStatus(BaseSmartHomeRequest request) {
        // Only an UpdateRoutineStatusRequest passes the cast.
        new DWCSUpdateRoutineStatus((UpdateRoutineStatusRequest) request, new MetricsHelper()).executeQuery();
    }

    @Override
    public void proactiveDiscovery(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException("This operation is not supported by DWCS provider");
    }

    @Override
    public void setCookItem(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException("This operation is not supported by DWCS provider");
    }

    @Override
    public void findScannedItem(final BaseSmartHomeRequest request) {
        // Among the three providers here, this class is the only one that serves findScannedItem.
        new DWCSSmartHomeFindScannedItem((FindScannedItemSmartHomeRequest) request, new MetricsHelper()).executeQuery();
    }
}
