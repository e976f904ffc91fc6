/*
 * Declares every smart home operation a provider can offer, each taking one BaseSmartHomeRequest
 * and returning nothing. The implementations here each do one of three things with a request. They
 * pass it on to another provider, wrap it to post-process results handed back through the
 * request's callback, or refuse it by throwing UnsupportedOperationException. Callers must
 * therefore expect results asynchronously or as an exception.
 */
package com.amazon.multimodal.smarthome.capabilities.provider;

import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;

/**
 * Interface defining Smart Home Operations Capability Definition
 */
public interface SmartHomeOperationsProvider {
    /**
     * Every operation shares this shape and names only the base request type, so an implementation
     * that needs a subtype such as ProactiveAlexaDiscoveryRequest must cast, and fails at run time
     * on the wrong type.
     */
    void setDeviceState(BaseSmartHomeRequest request);
    void getDiscoveredDevices(BaseSmartHomeRequest request);
    void getDevices(BaseSmartHomeRequest request);
    void renameDevice(BaseSmartHomeRequest request);
    void getDeviceDetails(BaseSmartHomeRequest request);
    void createGroup(BaseSmartHomeRequest request);
    void getGroups(BaseSmartHomeRequest request);
    void setGroupState(BaseSmartHomeRequest request);
    void updateGroup(BaseSmartHomeRequest request);
    void discovery(BaseSmartHomeRequest request);
    void listGroups(BaseSmartHomeRequest request);
    void setType(BaseSmartHomeRequest request);
    void updateUsage(BaseSmartHomeRequest request);
    void getDeviceState(BaseSmartHomeRequest request);
    void listRoutines(BaseSmartHomeRequest request);
    void executeRoutines(BaseSmartHomeRequest request);
    void viewCamera(BaseSmartHomeRequest request);
    void setIntensityState(BaseSmartHomeRequest request);
    void createRecommendedRoutine(BaseSmartHomeRequest request);
    void setThermostatTemperature(BaseSmartHomeRequest request);
    void setThermostatMode(BaseSmartHomeRequest request);
    void listFeatureRoutine(BaseSmartHomeRequest request);
    void updateRoutineStatus(BaseSmartHomeRequest request);
    void proactiveDiscovery(BaseSmartHomeRequest request);
    void setCookItem(BaseSmartHomeRequest request);
    void findScannedItem(BaseSmartHomeRequest request);
}
