/*
 * Provides a SmartHomeOperationsProvider in which only setCookItem does any work; every other
 * operation throws UnsupportedOperationException with one shared message. setCookItem narrows the
 * request to CookFoodItemSmartHomeRequest, builds an SHFESSmartHomeSetCookItem with a fresh
 * MetricsHelper and runs executeQuery immediately. Nothing is kept between calls. Callers that
 * pick this provider must send it only cook-item requests, or catch the exception for everything
 * else.
 */
package com.amazon.multimodal.smarthome.capabilities.provider;

import com.amazon.multimodal.smarthome.capabilities.capability.SHFESSmartHomeSetCookItem;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.CookFoodItemSmartHomeRequest;

public class SHFESSmartHomeOperationsProvider implements SmartHomeOperationsProvider {
    /**
     * Every unsupported method reuses this one message, so all failures from this provider read
     * the same. Changing it here changes all of them.
     */
    private static final String SHFES_UNSUPPORTED_OPERATION_EXCEPTION =
            "This operation is not supported by SHFES provider";

    @Override
    public void setDeviceState(final BaseSmartHomeRequest request) {
        // This throws before looking at the request, so even a null request produces
        // UnsupportedOperationException rather than NullPointerException.
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getDiscoveredDevices(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getDevices(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void renameDevice(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getDeviceDetails(final BaseSmartHomeRequest request) {
        // The DWCS provider silently ignores getDeviceDetails, but this one throws.
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void createGroup(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getGroups(final BaseSmartHomeRequest request) {
        // getGroups throws here too, whereas the DWCS provider returns quietly.
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setGroupState(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void updateGroup(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void discovery(final BaseSmartHomeRequest request) {
        // Discovery is rejected here, and only the DWCS provider runs it.
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void listGroups(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setType(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void updateUsage(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void getDeviceState(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void listRoutines(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void executeRoutines(final BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void viewCamera(final BaseSmartHomeRequest request) {
        // viewCamera is served only by the SIM provider; here it throws.
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setIntensityState(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void createRecommendedRoutine(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setThermostatTemperature(BaseSmartHomeRequest request) {
        throw new UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setThermostatMode(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void listFeatureRoutine(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void updateRoutineStatus(BaseSmartHomeRequest request) {
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void proactiveDiscovery(final BaseSmartHomeRequest request) {
        // proactiveDiscovery throws in all three providers shown.
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void findScannedItem(final BaseSmartHomeRequest request) {
        // findScannedItem is served only by the DWCS provider.
        throw new  UnsupportedOperationException(SHFES_UNSUPPORTED_OPERATION_EXCEPTION);
    }

    @Override
    public void setCookItem(final BaseSmartHomeRequest request) {
        // This is the one working method in the class. A request that is not a
        // CookFoodItemSmartHomeRequest fails with ClassCastException before any query runs. The
        // other two providers throw for setCookItem.
        new SHFESSmartHomeSetCookItem((CookFoodItemSmartHomeRequest) request, new MetricsHelper()).executeQuery();
    }
}
