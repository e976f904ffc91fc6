/*
 * Serves only camera viewing. viewCamera narrows the request to ViewCameraRequest, hands it to a
 * new SIMCameraEvent, and calls its sendViewCameraEvent at once. Unlike the DWCS and SHFES
 * providers, it builds no MetricsHelper and calls sendViewCameraEvent rather than executeQuery.
 * Every other operation throws UnsupportedOperationException with a message literal written out in
 * each method. The class has no fields, so instances carry no state between calls.
 */
package com.amazon.multimodal.smarthome.capabilities.provider;

import com.amazon.multimodal.smarthome.capabilities.capability.SIMCameraEvent;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ViewCameraRequest;

/**
 * This class is for SIM operations implementation in provider.
 * Implements the SmartHomeOperationsProvider and only allows
 * for the ViewCamera to operate.
 */
public class SIMSmartHomeOperationProvider implements SmartHomeOperationsProvider {

    @Override
    public void setDeviceState(final BaseSmartHomeRequest request) {
       // Each unsupported method throws before touching the request, so a null or mistyped request
       // still yields UnsupportedOperationException. The message literal is repeated in every
       // method rather than shared, so editing it means changing each copy.
       throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void getDiscoveredDevices(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void getDevices(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void renameDevice(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void getDeviceDetails(final BaseSmartHomeRequest request) {
        // getDeviceDetails throws here, but it is a silent no-op in the DWCS provider.
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void createGroup(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void getGroups(final BaseSmartHomeRequest request) {
        // getGroups likewise throws here, while the DWCS provider returns quietly.
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void setGroupState(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void updateGroup(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void discovery(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void listGroups(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void setType(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void updateUsage(final BaseSmartHomeRequest request) {
        // updateUsage throws in all three providers shown, so no path here performs it.
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void getDeviceState(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void listRoutines(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void executeRoutines(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void viewCamera(final BaseSmartHomeRequest request) {
        // Any request that is not a ViewCameraRequest fails with ClassCastException. The DWCS and
        // SHFES providers throw for viewCamera, so camera requests must go to this provider.
        new SIMCameraEvent((ViewCameraRequest) request).sendViewCameraEvent();
    }

    @Override
    public void setIntensityState(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void createRecommendedRoutine(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void setThermostatTemperature(BaseSmartHomeRequest request) {
        // Thermostat temperature and mode are served only by the DWCS provider.
        throw new UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void setThermostatMode(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void listFeatureRoutine(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void updateRoutineStatus(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void proactiveDiscovery(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void setCookItem(final BaseSmartHomeRequest request) {
        // setCookItem is served only by the SHFES provider.
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }

    @Override
    public void findScannedItem(final BaseSmartHomeRequest request) {
        // findScannedItem is served only by the DWCS provider.
        throw new  UnsupportedOperationException("This operation is not supported by SIM provider");
    }
}
