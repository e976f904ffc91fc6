package com.amazon.multimodal.smarthome.presenters.contracts;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

/**
 * Callback reporting success, update or failure of a presenter operation, each together with its
 * SmartHomeEventContext.
 */
public interface SmartHomePresenterOpsNotifier {
    public void onSuccess(final SmartHomeEventContext eventContext);
    public void onUpdate(final SmartHomeEventContext eventContext);
    public void onFailure(final SmartHomeEventContext eventContext);
}
