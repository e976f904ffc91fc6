/*
 * Base for provider decorators: it holds one delegate provider and implements every operation by
 * passing the request to that delegate unchanged. A subclass overrides only the operations it
 * alters and reaches the wrapped provider through the super call, as
 * DeduplicatedDevicesProviderDecorator does for getDevices. Because a decorator is itself a
 * SmartHomeOperationsProvider, decorators can be stacked, with each call travelling inward until
 * the innermost provider handles it. Exceptions thrown by the delegate, such as
 * UnsupportedOperationException, are not caught here and reach the caller.
 */
package com.amazon.multimodal.smarthome.capabilities.provider.decorator;

import com.amazon.multimodal.smarthome.capabilities.provider.SmartHomeOperationsProvider;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;

/**
 * Smart Home Operations Provider Decorators needs to implement this abstract class. This is used for decorating
 * reference operations provider.
 */
public abstract class SmartHomeOperationsProviderDecorator implements SmartHomeOperationsProvider {

    /**
     * Package-private and assigned only by the constructor, though classes in this package can
     * read or replace it directly.
     */
    SmartHomeOperationsProvider mSmartHomeOperationsProvider;

    /**
     * Constructor needs to be implemented in each decorator. This can be used to decorated the
     * {@link com.amazon.multimodal.smarthome.capabilities.provider.SmartHomeOperationsProvider} instance.
     * Decorated classes should call the super constructor. Failure to do so might result in loss of functionality.
     * <p>
     * Implementations should follow the following structure:
     * <p>
     * <pre>
     * {@code
     * <code>
     * public MyDecoratedOperationProvider(final SmartHomeOperationsProvider smartHomeOperationsProvider){
     *   super(smartHomeOperationsProvider);
     * }
     * <p>
     * </code>
     * }
     * </pre>
     * @param smartHomeOperationsProvider Specifies SmartHomeOperationsProvider which needs to be decorated.
     */
    public SmartHomeOperationsProviderDecorator(final SmartHomeOperationsProvider smartHomeOperationsProvider) {
        // No null check: a null delegate is accepted here and fails with NullPointerException only
        // on the first forwarded call.
        mSmartHomeOperationsProvider = smartHomeOperationsProvider;
    }

    @Override
    public void setDeviceState(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.setDeviceState(request);
    }

    @Override
    public void getDiscoveredDevices(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.getDiscoveredDevices(request);

    }

    @Override
    public void getDevices(final BaseSmartHomeRequest request) {
        // Subclasses that post-process device lists override getDevices and call super, which
        // lands here to reach the delegate.
        mSmartHomeOperationsProvider.getDevices(request);
    }

    @Override
    public void renameDevice(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.renameDevice(request);
    }

    @Override
    public void getDeviceDetails(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.getDeviceDetails(request);
    }

    @Override
    public void createGroup(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.createGroup(request);
    }

    @Override
    public void getGroups(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.getGroups(request);
    }

    @Override
    public void setGroupState(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.setGroupState(request);
    }

    @Override
    public void updateGroup(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.updateGroup(request);
    }

    /**
     * Like every forwarding method here, the request object is passed on as received; any wrapping
     * is left to overriding subclasses.
     */
    @Override
    public void discovery(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.discovery(request);
    }

    @Override
    public void setType(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.setType(request);
    }

    @Override
    public void updateUsage(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.updateUsage(request);
    }

    @Override
    public void listRoutines(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.listRoutines(request);
    }

    @Override
    public void executeRoutines(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.executeRoutines(request);
    }

    @Override
    public void listGroups(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.listGroups(request);
    }

    @Override
    public void getDeviceState(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.getDeviceState(request);
    }

    @Override
    public void viewCamera(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.viewCamera(request);
    }

    @Override
    public void setIntensityState(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.setIntensityState(request);
    }

    @Override
    public void createRecommendedRoutine(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.createRecommendedRoutine(request);
    }

    @Override
    public void setThermostatTemperature(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.setThermostatTemperature(request);
    }

    @Override
    public void setThermostatMode(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.setThermostatMode(request);
    }

    @Override
    public void listFeatureRoutine(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.listFeatureRoutine(request);
    }

    @Override
    public void updateRoutineStatus(final BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.updateRoutineStatus(request);
    }

    @Override
    public void proactiveDiscovery(BaseSmartHomeRequest request) {
        // Forwarded like the rest; with SonarCloudSmartHomeOperationsProvider as the delegate,
        // this is the one operation that does not throw.
        mSmartHomeOperationsProvider.proactiveDiscovery(request);
    }

    @Override
    public void setCookItem(BaseSmartHomeRequest request) {
        mSmartHomeOperationsProvider.setCookItem(request);
    }

    @Override
    public void findScannedItem(BaseSmartHomeRequest request) {
        // The last forwarded operation; adding a method to SmartHomeOperationsProvider requires a
        // matching forwarder here, or every decorator subclass becomes abstract.
        mSmartHomeOperationsProvider.findScannedItem(request);
    }
}
