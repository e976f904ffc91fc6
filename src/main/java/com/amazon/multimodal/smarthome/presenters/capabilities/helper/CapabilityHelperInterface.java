package com.amazon.multimodal.smarthome.presenters.capabilities.helper;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProviderInterface;

/**
 * An interface for Capability helper.
 */
public interface CapabilityHelperInterface {

    /**
     * Provides PresenterOperationsProvider interface.
     *
     * @param context Application context
     * @return concrete implementation of PresenterOperationsProviderInterface.
     */
    PresenterOperationsProviderInterface getPresenterOperationsProvider(Context context);

    /**
     * Updates the usage. It is a wrapper over UsageUtil.
     *
     * @param context             Application context
     * @param baseSmartHomeEntity SmartHomeEntity whose usage is updated
     */
    void updateUsage(Context context, BaseSmartHomeEntity baseSmartHomeEntity);
}
