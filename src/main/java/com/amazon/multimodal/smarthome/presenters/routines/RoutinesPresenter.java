/*
 * Loads routine data through a DeviceSmartHomeController and turns it into a mixed list of
 * section-title strings and routine entities for a view. It also forwards create, status-update
 * and execute requests, and publishes a count metric for each result. fetchListOfRoutines sends
 * two requests, and each of their callbacks ends in returnCallback. Only when both have reported
 * does mergeList build mPresenterList, and the view callback then fires once. fetchUserRoutine is
 * a separate path that fills mPresenterList with the sorted enabled routines only, with no titles
 * or footer. The lists and the call counter are instance state shared by all these callbacks, so
 * overlapping fetches would share one counter.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import android.content.Context;
import android.os.Build;

import com.amazon.alexapfm.utils.DeviceUtils;
import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.RoutineStatus;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.FeaturedRoutine;
import com.amazon.multimodal.smarthome.commons.entity.Routine;
import com.amazon.multimodal.smarthome.commons.request.CreateRecommendedRoutineRequest;
import com.amazon.multimodal.smarthome.commons.request.ExecuteRoutineRequest;
import com.amazon.multimodal.smarthome.commons.request.ListFeatureRoutineRequest;
import com.amazon.multimodal.smarthome.commons.request.ListRoutinesRequest;
import com.amazon.multimodal.smarthome.commons.request.UpdateRoutineStatusRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListFeatureRoutineResponse;
import com.amazon.multimodal.smarthome.commons.response.ListRoutinesResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.filter.RoutineEnabledFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoutinesPresenter implements RoutinesContract.Presenter {
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            RoutinesPresenter.class.getSimpleName());
    /**
     * Null until the first merge or the first successful fetchUserRoutine. Its elements are String
     * titles mixed with BaseSmartHomeEntity items, hence the Object element type.
     */
    private List<Object> mPresenterList;
    private final Context mContext;
    /**
     * The setters refill this list in place, but the onFailure paths replace it with a new list,
     * so a reference returned earlier from getUserRoutineList can go stale.
     */
    private List<BaseSmartHomeEntity> mRoutines = new ArrayList<>();
    private List<BaseSmartHomeEntity> mFeaturedRoutine = new ArrayList<>();
    /**
     * Recomputed only when a merge produces a non-empty list; on an empty merge it keeps its
     * previous value.
     */
    private boolean mMoreFeaturedButtonEnabled = false;
    final DeviceSmartHomeController mDeviceSmartHomeController;
    /**
     * Must equal the number of requests sent by fetchListOfRoutines, because returnCallback merges
     * only when mCompletedCalls reaches exactly this value.
     */
    private final int mTotalAPICalls = 2;
    /**
     * Counts callback reports from fetchListOfRoutines requests. Each onSuccess, onFailure or
     * onUpdate adds one, and the count is reset to 0 after the merge.
     */
    private int mCompletedCalls = 0;

    public RoutinesPresenter(Context context) {
        // Uses the controller instance that DeviceSmartHomeController.getInstance returns for this
        // context.
        this(context, DeviceSmartHomeController.getInstance(context));
    }

    /**
     * Takes the controller directly, so requests go to whatever instance the caller supplies
     * instead of the one looked up from the context.
     */
    public RoutinesPresenter(Context context, DeviceSmartHomeController deviceSmartHomeController) {
        mDeviceSmartHomeController = deviceSmartHomeController;
        mContext = context;
    }

    @Override
    public List<Object> getRoutinesList() {
        // Returns the live field rather than a copy; it is null before any fetch has completed.
        return mPresenterList;
    }

    @Override
    public List<BaseSmartHomeEntity> getFeaturedRoutine() {
        return mFeaturedRoutine;
    }

    @Override
    public List<BaseSmartHomeEntity> getUserRoutineList() {
        return mRoutines;
    }

    /**
     * Builds the view list from both routine lists. Example: 3 featured and 0 user routines give
     * [featured title, F1, F2, F3, footer], 5 items. 3 featured and 2 user routines give [featured
     * title, F1, your-routines title, R1, R2, footer], 6 items, because only the first featured
     * routine is shown when user routines exist. Both lists empty give an empty list.
     */
    private void mergeList() {
        mPresenterList = new ArrayList<Object>();
        logger.logi("mergeList", "Merging the List");
        if (mFeaturedRoutine.size() != 0 && mRoutines.size() == 0) {
            mPresenterList.add(mContext.getResources().getString(R.string.featured));
            mPresenterList.addAll(mFeaturedRoutine);
            logger.logi("mergeList", "No user routine exist");
        } else {
            if (mFeaturedRoutine.size() != 0) {
                mPresenterList.add(mContext.getResources().getString(R.string.featured));
                mPresenterList.add(mFeaturedRoutine.get(0));
                logger.logi("mergeList", "One featured Routine added");
            }

            if (mRoutines.size() != 0) {
                // Add Your Routines Title
                mPresenterList.add(mContext.getResources().getString(R.string.your_routines));
                mPresenterList.addAll(mRoutines);
                logger.logi("mergeList", "Adding Your Routine");
            }
        }
        // The footer is added only when something else was added, so two empty lists leave the
        // result empty, and returnCallback reports that as a failure.
        if (mPresenterList.size() != 0) {
            mPresenterList.add(mContext.getResources().getString(R.string.footer));
        }
    }

    public void setRoutinesList (List<BaseSmartHomeEntity> routines) {
        // Clears and refills the existing list object instead of replacing it, so holders of the
        // previous reference see the new contents.
        mRoutines.clear();
        mRoutines.addAll(routines);
    }

    public void setFeatureRoutineList(List<BaseSmartHomeEntity> routines) {
        mFeaturedRoutine.clear();
        mFeaturedRoutine.addAll(routines);
    }

    private void setMoreFeaturedButtonEnabled() {
        // Enabled only when mergeList hid some featured routines, which happens when there is more
        // than one featured routine and at least one user routine. Example: 1 featured and 2 user
        // routines give false; 2 featured and 2 user routines give true.
        if (getFeaturedRoutine().size() > 1 && getUserRoutineList().size() > 0) {
            mMoreFeaturedButtonEnabled = true;
        } else {
            mMoreFeaturedButtonEnabled = false;
        }
    }

    public boolean isMoreFeaturedButtonEnabled() {
        return mMoreFeaturedButtonEnabled;
    }

    /**
     * Called once per request report. It does nothing until the second report arrives, then merges
     * and notifies the view exactly once. A request that reports both onUpdate and onSuccess
     * counts twice.
     */
    public void returnCallback(RoutinesContract.View.Callback callback) {
        mCompletedCalls++;
        if (mCompletedCalls == mTotalAPICalls) {
            mergeList();
            if (mPresenterList.size() == 0) {
                // The view receives a fresh, empty response object, not either server response.
                callback.onFailure(new BaseSmartHomeResponse());
            } else {
                setMoreFeaturedButtonEnabled();
                callback.onSuccess(new BaseSmartHomeResponse());
            }
            // Resetting the counter lets the next fetchListOfRoutines start counting from zero.
            mCompletedCalls = 0;
        }
    }

    @Override
    public void fetchListOfRoutines(final RoutinesContract.View.Callback callback) {
        logger.methodEntry("fetchListOfRoutines");

        // Every outcome of this request calls returnCallback, so the merge still happens when
        // featured routines fail to load. On failure, mFeaturedRoutine keeps whatever it held
        // before.
        final ListFeatureRoutineRequest featureRoutineRequest = new ListFeatureRoutineRequest(
                "list_featured_routines",
                mContext,
                new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("fetchListOfRoutines", "featureRoutineRequest : onSuccess");
                        // The cast assumes the controller delivers a ListFeatureRoutineResponse
                        // for this request.
                        List<BaseSmartHomeEntity> FeaturedRoutines =
                                ((ListFeatureRoutineResponse) baseSmartHomeResponse).getFeaturedRoutines();
                        setFeatureRoutineList(FeaturedRoutines);
                        returnCallback(callback);
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("fetchListOfRoutines", "featureRoutineRequest : onFailure");
                        returnCallback(callback);
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("fetchListOfRoutines", "featureRoutineRequest : onUpdate");
                        returnCallback(callback);
                    }
                });
        mDeviceSmartHomeController.execute(featureRoutineRequest);;
        // Both requests are sent back to back, and the code does not depend on which one answers
        // first.
        final ListRoutinesRequest request = new ListRoutinesRequest(
                "list_routines",
                mContext,
                new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("fetchListOfRoutines", "ListRoutineRequest : onSuccess");
                        // Sorts enabled routines ahead of disabled ones. Equal statuses return 0,
                        // a DISABLED routine compared with an ENABLED one returns 1, and any other
                        // unequal pair returns -1. Example: [DISABLED A, ENABLED B] sorts to [B,
                        // A]. Collections.sort is stable, so routines with the same status keep
                        // the order the server sent them in.
                        Comparator<BaseSmartHomeEntity> enableModeFirstComparator = new Comparator<BaseSmartHomeEntity>() {
                            @Override
                            public int compare(BaseSmartHomeEntity smartHomeEntity1, BaseSmartHomeEntity smartHomeEntity2) {
                                if (((Routine)smartHomeEntity1).getStatus().equals(((Routine)smartHomeEntity2).getStatus())) {
                                    return 0;
                                } else if (((Routine)smartHomeEntity1).getStatus().equals(RoutineStatus.DISABLED.name()) &&
                                        ((Routine)smartHomeEntity2).getStatus().equals(RoutineStatus.ENABLED.name())) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        };

                        List<BaseSmartHomeEntity> routines =
                                ((ListRoutinesResponse) baseSmartHomeResponse).getRoutines();
                        // On an empty result, mRoutines is emptied and the merge goes ahead
                        // with no user routines.
                        if (routines.isEmpty()) {
                            logger.logi("fetchListOfRoutines", "No enabled routines found");
                            mRoutines.clear();
                            returnCallback(callback);
                        } else {
                            Collections.sort(routines, enableModeFirstComparator);
                            // The qualified this reaches the outer presenter's setter from inside
                            // the anonymous callback.
                            RoutinesPresenter.this.setRoutinesList(routines);
                            returnCallback(callback);
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("fetchListOfRoutines", "ListRoutineRequest : onFailure");
                        // Replaces the reference instead of clearing it, so the merge sees no user
                        // routines.
                        mRoutines = new ArrayList<>();
                        returnCallback(callback);
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("fetchListOfRoutines", "ListRoutineRequest : onUpdate");
                        returnCallback(callback);
                    }
                });
        mDeviceSmartHomeController.execute(request);;
    }

    @Override
    public void fetchUserRoutine(final RoutinesContract.View.Callback callback) {
        logger.logi("fetchFeatureRoutine", "fetchFeatureRoutine");
        final ListRoutinesRequest request = new ListRoutinesRequest(
                "list_routines",
                mContext,
                new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                        // sort routines by description (ignore case)
                        Comparator<BaseSmartHomeEntity> enableModeFirstComparator = new Comparator<BaseSmartHomeEntity>() {
                            @Override
                            public int compare(BaseSmartHomeEntity e1, BaseSmartHomeEntity e2) {
                                // Compares descriptions case-insensitively, so "bedtime" sorts
                                // before "Morning".
                                return ((Routine) e1).getDescription().compareToIgnoreCase(
                                        ((Routine) e2).getDescription());
                            }
                        };

                        List<BaseSmartHomeEntity> routines =
                                ((ListRoutinesResponse) baseSmartHomeResponse).getRoutines();
                        if (routines.isEmpty()) {
                            logger.logi("fetchFeatureRoutine", "No enabled routines found");
                            // Routes an empty result through this callback's own onFailure, which
                            // resets mRoutines and reports failure to the view with the server's
                            // response.
                            onFailure(baseSmartHomeResponse);
                        } else {
                            Collections.sort(routines, enableModeFirstComparator);
                            // Keeps the response's own list rather than copying it into the
                            // existing mRoutines.
                            mRoutines = routines;
                            mPresenterList = new ArrayList<>();
                            mPresenterList.addAll(mRoutines);
                            callback.onSuccess(baseSmartHomeResponse);
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                        mRoutines = new ArrayList<>();
                        callback.onFailure(baseSmartHomeResponse);
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("fetchFeatureRoutine", "fetchUserOfRoutines update succeeded");
                        // Reports success without changing any list.
                        callback.onSuccess(baseSmartHomeResponse);
                    }
                });
        // The filter is attached before execute, so it applies to this request's results.
        request.addFilter(new RoutineEnabledFilter());
        mDeviceSmartHomeController.execute(request);;
    }

    public boolean isCacheEmpty() {
        // Always returns true, whatever the lists hold.
        return true;
    }

    @Override
    public void createRecommendedRoutine(FeaturedRoutine recommendedRoutine,
                                         final RoutinesContract.View.Callback callback) {
        logger.methodEntry("createRecommendedRoutine");
        final CreateRecommendedRoutineRequest createRecommendedRoutineRequest =
                new CreateRecommendedRoutineRequest("create_recommended_routines",
                        mContext,
                        new SmartHomeOperationCallback(){
                            @Override
                            public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                                logger.logi("createRecommendedRoutine", "Create Recommended Routine : onSuccess");
                                MetricsUtils.publishCountMetric(mContext,
                                        "com.amazon.gloria.smarthome",
                                        "MultiModalSmartHome",
                                        "FeatureRoutinesAction",
                                        "CreateFeatureRoutineSuccess");
                                callback.onSuccess(baseSmartHomeResponse);
                            }

                            @Override
                            public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                                logger.loge("createRecommendedRoutine", "Create Recommended Routine : onFailure");
                                MetricsUtils.publishCountMetric(mContext,
                                        "com.amazon.gloria.smarthome",
                                        "MultiModalSmartHome",
                                        "FeatureRoutinesAction",
                                        "CreateFeatureRoutineFailure");
                                callback.onFailure(baseSmartHomeResponse);
                            }

                            @Override
                            public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                                logger.logi("createRecommendedRoutine", "Create Recommended Routine : onUpdate");
                                MetricsUtils.publishCountMetric(mContext,
                                        "com.amazon.gloria.smarthome",
                                        "MultiModalSmartHome",
                                        "FeatureRoutinesAction",
                                        "CreateFeatureRoutineSuccess");
                                callback.onSuccess(baseSmartHomeResponse);
                            }
                        }, recommendedRoutine.getRoutineId());

        mDeviceSmartHomeController.execute(createRecommendedRoutineRequest);;
        // Logged once the request is dispatched, not when it completes.
        logger.methodExit("createRecommendedRoutine");
    }

    @Override
    public void updateRoutineStatus(BaseSmartHomeEntity routine, String status, final RoutinesContract.View.Callback callback) {
        logger.methodEntry("updateRoutineStatus");
        String routineId = null;
        if (routine instanceof FeaturedRoutine) {
            logger.logi("updateRoutineStatus", "Update status of Featured Routine");
            routineId = ((FeaturedRoutine) routine).getRoutineId();
        } else if (routine instanceof Routine) {
            logger.logi("updateRoutineStatus", "Update status of user Routine");
            routineId = ((Routine) routine).getAutomationId();
        }

        final UpdateRoutineStatusRequest updateRoutineStatusRequest = new UpdateRoutineStatusRequest(
                mContext,
                new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("updateRoutineStatus", "Update Routine status : onSuccess");
                        MetricsUtils.publishCountMetric(mContext,
                                "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "RoutinesStatus",
                                "RoutinesUpdateStatusSuccess");
                        callback.onSuccess(baseSmartHomeResponse);
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("updateRoutineStatus", "Update Routine status : onFailure");
                        MetricsUtils.publishCountMetric(mContext,
                                "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "RoutinesStatus",
                                "RoutinesUpdateStatusFailure");
                        callback.onFailure(baseSmartHomeResponse);
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("updateRoutineStatus", "Update Routine status : onUpdate");
                        MetricsUtils.publishCountMetric(mContext,
                                "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "RoutinesStatus",
                                "RoutinesUpdateStatusSuccess");
                        callback.onSuccess(baseSmartHomeResponse);
                    }
                },
                routineId, status);

        // The outcome reaches the view only through the callback; this method returns as soon as
        // the request is dispatched.
        mDeviceSmartHomeController.execute(updateRoutineStatusRequest);;
        logger.methodExit("updateRoutineStatus");
    }

    @Override
    public void executeRoutine(BaseSmartHomeEntity routine, final RoutinesContract.View.Callback callback) {
        logger.methodEntry("executeRoutine");
        final ExecuteRoutineRequest executeRoutineRequest = new ExecuteRoutineRequest(
                "executing_routines",
                mContext,
                new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("executeRoutine", "Execute successful");
                        MetricsUtils.publishCountMetric(mContext,
                                "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "RoutinesAction",
                                "RoutinesExecutionSuccess");
                        callback.onSuccess(baseSmartHomeResponse);
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("executeRoutine", "Execute failure");
                        MetricsUtils.publishCountMetric(mContext,
                                "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "RoutinesAction",
                                "RoutinesExecutionFailure");
                        callback.onFailure(baseSmartHomeResponse);
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                        logger.logi("executeRoutine", "Execute update");
                        callback.onSuccess(baseSmartHomeResponse);
                    }

                }, routine, DeviceUtils.getDeviceType(mContext),
                Build.SERIAL);
        mDeviceSmartHomeController.execute(executeRoutineRequest);;
        logger.methodExit("executeRoutine");
    }
}
