package com.amazon.multimodal.smarthome.presenters.contracts;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.FeaturedRoutine;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.List;

/**
 * View and presenter pair for routines. Synchronous getters return user, featured and combined
 * lists. Fetching, creating, executing and status changes report a BaseSmartHomeResponse through
 * View.Callback.
 */
public interface RoutinesContract {
    public interface View {
        interface Callback {
            public void onSuccess(final BaseSmartHomeResponse response);
            public void onFailure(final BaseSmartHomeResponse response);
        }

        public Context getContext();
        public void setPresenter(Presenter presenter);
        public Presenter getPresenter();
    }

    public interface Presenter {
        public List<BaseSmartHomeEntity> getUserRoutineList();
        public List<BaseSmartHomeEntity> getFeaturedRoutine();
        /**
         * Typed as Object because the combined list is not limited to one element type.
         */
        public List<Object> getRoutinesList();

        public void fetchListOfRoutines(View.Callback callback);
        public void createRecommendedRoutine(FeaturedRoutine featuredRoutine, View.Callback callback);
        public void executeRoutine(BaseSmartHomeEntity entity, View.Callback callback);
        public void fetchUserRoutine(View.Callback callback);
        /**
         * The status is a plain String. RoutinesConstants defines ENABLED and DISABLED values.
         */
        public void updateRoutineStatus(BaseSmartHomeEntity entity, String enabled, View.Callback callback);
    }
}
