/*
 * Supports exactly one operation, proactive discovery; every other interface method throws
 * UnsupportedOperationException with the same message. For proactiveDiscovery the request is cast
 * to ProactiveAlexaDiscoveryRequest and handed to a new SonarCloudSmartHomeRegisterEndpoint built
 * by the package-private factory method. That endpoint's registerEndpoint is then called. No state
 * is kept between calls, so each discovery works on a fresh endpoint object. When this provider
 * sits beneath a SmartHomeOperationsProviderDecorator, which forwards calls unchanged, the
 * exceptions reach the caller as thrown here.
 */
package com.amazon.multimodal.smarthome.capabilities.provider;

import com.amazon.multimodal.smarthome.capabilities.capability.SonarCloudSmartHomeRegisterEndpoint;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ProactiveAlexaDiscoveryRequest;

/**
 * Class implementing SmartHomeOperationsProvider interface; only proactive discovery is supported.
 */
public class SonarCloudSmartHomeOperationsProvider implements SmartHomeOperationsProvider {

    /**
     * One message shared by every refused operation, so a caller catching
     * UnsupportedOperationException sees the same text whichever method it hit.
     */
    private static final String SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION = "This operation is not supported by SonarCloud provider";

    @Override
    public void setDeviceState(BaseSmartHomeRequest request) {
        // Refuses by throwing synchronously instead of reporting through the request's callback,
        // so the callback is not invoked for this operation and callers must catch the exception.
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getDiscoveredDevices(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getDevices(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void renameDevice(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getDeviceDetails(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void createGroup(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getGroups(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setGroupState(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void updateGroup(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    /**
     * Only proactiveDiscovery is handled; the plain discovery operation is refused like the rest.
     */
    @Override
    public void discovery(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void listGroups(final BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setType(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void updateUsage(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getDeviceState(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void listRoutines(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void executeRoutines(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void viewCamera(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setIntensityState(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void createRecommendedRoutine(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setThermostatTemperature(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setThermostatMode(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void listFeatureRoutine(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void updateRoutineStatus(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    /**
     * The request must be a ProactiveAlexaDiscoveryRequest; any other BaseSmartHomeRequest subtype
     * raises ClassCastException before an endpoint is created.
     */
    @Override
    public void proactiveDiscovery(BaseSmartHomeRequest request) {
        SonarCloudSmartHomeRegisterEndpoint sonarCloudSmartHomeRegisterEndpoint = 
            getSonarCloudSmartHomeRegisterEndpoint((ProactiveAlexaDiscoveryRequest) request);
        // All registration work and any result or error reporting come from registerEndpoint; this
        // method adds no callback handling of its own.
        sonarCloudSmartHomeRegisterEndpoint.registerEndpoint();
    }

    @Override
    public void findScannedItem(BaseSmartHomeRequest request) {
        // Refused the same way as the other unsupported operations; the request is never
        // inspected.
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setCookItem(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SONARCLOUD_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    /**
     * Package-private, so a subclass in the same package can override it to supply a different
     * endpoint; the default builds a new instance on every call and caches nothing.
     */
    SonarCloudSmartHomeRegisterEndpoint getSonarCloudSmartHomeRegisterEndpoint(ProactiveAlexaDiscoveryRequest request) {
        return new SonarCloudSmartHomeRegisterEndpoint(request);
    }
}
