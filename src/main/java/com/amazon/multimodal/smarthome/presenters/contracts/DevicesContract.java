package com.amazon.multimodal.smarthome.presenters.contracts;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.List;

/**
 * View and presenter pair for the device list. The view supplies a Context, holds its presenter
 * and can be handed a response directly. The presenter's asynchronous operations report through
 * View.Callback with the response on both success and failure, and synchronous getters expose the
 * groups and devices the presenter holds.
 */
public interface DevicesContract {
    public interface View {
        /**
         * Both outcomes carry a BaseSmartHomeResponse, so failures can be inspected the same way
         * as successes.
         */
        interface Callback {
            public void onSuccess(final BaseSmartHomeResponse response);
            public void onFailure(final BaseSmartHomeResponse response);
        }

        public Context getContext();

        public void setPresenter(Presenter presenter);

        public Presenter getPresenter();

        public void setResponse(final BaseSmartHomeResponse response);
    }

    public interface Presenter {
        public void fetchListOfDevices(View.Callback callback);

        /**
         * The target state is a plain String, so the same call covers any state value the
         * implementation accepts. Groups use the same form below.
         */
        public void changeDeviceState(String state, SmartHomeDevice device,
                                      View.Callback callback);

        public void changeGroupState(String state, SmartHomeGroup group,
                                     View.Callback callback);

        /**
         * The event number is passed as a String, not a number.
         */
        public void viewCameraEvent(SmartHomeDevice device,
                                     String eventNumber, View.Callback callback);

        public List<BaseSmartHomeEntity> getRecentlyFetchedGroups();

        public List<BaseSmartHomeEntity> getRecentlyFetchedDevices();

        /**
         * A boolean the view can query about the presenter's response. It takes no callback.
         */
        public boolean isResponseUpdated();
    }
}
