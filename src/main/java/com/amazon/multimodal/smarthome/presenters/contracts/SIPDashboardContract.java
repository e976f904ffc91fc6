package com.amazon.multimodal.smarthome.presenters.contracts;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

import java.util.List;

/**
 * Contract for the dashboard presenter. Fetches take a Android Context and report through
 * Notifier, whose three methods carry no data. State changes and display requests take a
 * SmartHomeEventContext instead, and entities are addressed by id string.
 */
public interface SIPDashboardContract {

    public interface Notifier {
        void onSuccess();

        void onFailure();

        /**
         * A third outcome beside success and failure, so implementations must handle all three.
         */
        void onUpdate();
    }

    public interface Presenter {
        void fetchListOfDevices(Context context, final Notifier callback);

        /**
         * Takes two separate entity lists, and results arrive through the Notifier passed here.
         */
        void fetchEntityState(Context context,
                              Notifier callback,
                              List<BaseSmartHomeEntity> entities,
                              List<BaseSmartHomeEntity> otherEntities);

        /**
         * Uses the PowerState type rather than the free-form String used in DevicesContract.
         */
        void changeDeviceState(final SmartHomeEventContext eventContext, final SmartHomeEntityPowerState.PowerState state, final String entityId);

        void changeGroupState(final SmartHomeEventContext eventContext, final SmartHomeEntityPowerState.PowerState state, final String entityId);

        void displayAllDevices(SmartHomeEventContext eventContext);

        void displayRecents(SmartHomeEventContext eventContext);
    }
}
