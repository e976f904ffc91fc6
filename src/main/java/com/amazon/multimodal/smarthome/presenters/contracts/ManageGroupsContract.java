package com.amazon.multimodal.smarthome.presenters.contracts;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.List;

/**
 * View and presenter pair for managing a device's groups. Fetching groups reports a response
 * through FetchGroupsCallback. Updating all groups only signals completion, and any problem is
 * read back through getErrorMessage.
 */
public interface ManageGroupsContract {
    public interface View {
        interface FetchGroupsCallback {
            public void onSuccess(final BaseSmartHomeResponse response);
            public void onFailure(final BaseSmartHomeResponse response);
        }

        interface UpdateGroupCallback{
            /**
             * Gives no success or failure split, so callers must check getErrorMessage for the
             * outcome.
             */
            public void onFinish();
        }

        public void setPresenter(final Presenter presenter);
        /**
         * Receives both the group list and the device it is shown for.
         */
        public void showGroupList(final List<BaseSmartHomeEntity> groups, final SmartHomeDevice device);
    }

    public interface Presenter {
        public void fetchGroupsList(final View.FetchGroupsCallback callback);
        public void updateAllGroups(final View.UpdateGroupCallback callback);

        public SmartHomeDevice getDevice();
        public List<BaseSmartHomeEntity> getAllGroups();
        public List<BaseSmartHomeEntity> getAllDevices();
        public String getErrorMessage();
    }
}
