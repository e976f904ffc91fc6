package com.amazon.multimodal.smarthome.presenters.contracts;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;

import java.util.List;

/**
 * View and presenter pair for creating a group. The view receives its presenter through
 * setPresenter. The presenter supplies the devices, groups and all entities to choose from.
 * createGroup takes a name and reports the outcome through SmartHomeOperationCallback rather than
 * a return value.
 */
public interface CreateGroupContract {

    public interface View {

        public void showCommonNamesList();

        public void setPresenter(Presenter presenter);
    }

    public interface Presenter {

        public List<SmartHomeDevice> getDevices();

        /**
         * Groups are returned as base entities, while getDevices returns typed devices.
         */
        public List<BaseSmartHomeEntity> getGroups();

        public List<BaseSmartHomeEntity> getAllDevices();

        public void createGroup(final String CommonNameName, SmartHomeOperationCallback callback);
    }
}
