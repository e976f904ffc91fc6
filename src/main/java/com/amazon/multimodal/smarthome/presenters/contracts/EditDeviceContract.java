package com.amazon.multimodal.smarthome.presenters.contracts;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.List;

/**
 * View and presenter pair for editing one device. The presenter renames it or changes its type
 * asynchronously through View.Callback. The view can also be handed a DiscoveryContract callback,
 * which links it to the discovery screen's flow.
 */
public interface EditDeviceContract {
    public interface View {
        interface Callback {
            public void onSuccess();
            public void onFailure(final BaseSmartHomeResponse response);
        }

        public void setPresenter(Presenter presenter);

        public Context getContext();

        /**
         * Takes the discovery contract's callback type, not this contract's own Callback.
         */
        public void setParentViewCallback(DiscoveryContract.View.Callback callback);
    }

    public interface Presenter {
        /**
         * Nested in an interface, this class is implicitly public and static. Its type values are
         * plain Strings, matching the String parameter of changeType.
         */
        static class ApplianceType {
            public static final String LIGHT = "LIGHT";
            public static final String SMARTPLUG = "SMARTPLUG";
            public static final String SWITCH = "SWITCH";
        }

        public void rename(String newDeviceName, View.Callback callback);

        public SmartHomeDevice getDevice();

        public void changeType(String type, View.Callback callback);

        /**
         * Boolean query about the device returned by getDevice. It needs no callback.
         */
        public boolean doesDeviceSupportsTypeChange();

        public List<BaseSmartHomeEntity> getAllDevices();
    }
}
