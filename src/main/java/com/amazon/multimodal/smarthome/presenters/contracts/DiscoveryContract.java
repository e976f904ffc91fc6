package com.amazon.multimodal.smarthome.presenters.contracts;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.List;

/**
 * View and presenter pair for device discovery. The presenter runs discovery and listing
 * asynchronously through View.Callback, renames a device directly, and exposes two device lists.
 */
public interface DiscoveryContract {
    public interface View {
        /**
         * Unlike DevicesContract, success carries no response and only failure returns one.
         */
        interface Callback {
            public void onSuccess();
            public void onFailure(final BaseSmartHomeResponse response);
        }

        public Context getContext();

        public void setPresenter(DiscoveryContract.Presenter presenter);
    }

    public interface Presenter {
        public void discoverDevices(DiscoveryContract.View.Callback callback);

        public void listDiscoveredDevices(DiscoveryContract.View.Callback callback);

        public void renameDevice(SmartHomeDevice device);

        /**
         * Typed devices here, while getAllDevices returns base entities.
         */
        public List<SmartHomeDevice> getRecentlyDiscoveredDevices();

        public List<BaseSmartHomeEntity> getAllDevices();
    }
}
