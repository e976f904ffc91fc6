package com.amazon.multimodal.smarthome.presenters.contracts;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

/**
 * Presenter operation that shows the details of one entity for the given event context.
 */
public interface DeviceDetailContract {
    public interface Presenter {
        public void showDetail(SmartHomeEventContext eventContext,
                               final BaseSmartHomeEntity entity);
    }
}
