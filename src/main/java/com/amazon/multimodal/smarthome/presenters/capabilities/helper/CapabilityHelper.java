/*
 * Delegates to static helpers: one method returns the PresenterOperationsProvider instance for the
 * given context, and the other forwards usage recording to UsageUtil.updateUsage. Callers can hold
 * the CapabilityHelperInterface type instead of calling these statics directly.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities.helper;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProviderInterface;
import com.amazon.multimodal.smarthome.presenters.utils.UsageUtil;

public class CapabilityHelper implements CapabilityHelperInterface {

    @Override
    public PresenterOperationsProviderInterface getPresenterOperationsProvider(final Context context) {
        return PresenterOperationsProvider.getInstance(context);
    }

    @Override
    public void updateUsage(Context context, BaseSmartHomeEntity baseSmartHomeEntity) {
        UsageUtil.updateUsage(context, baseSmartHomeEntity);
    }
}
