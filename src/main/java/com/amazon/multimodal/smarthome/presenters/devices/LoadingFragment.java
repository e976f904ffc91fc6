/*
 * Shows a progress dialog inflated from one layout and hands out a single shared instance, created
 * on first request. While the dialog is resumed it asks TimeoutManagerClient to hold a timeout,
 * and it clears that timeout when paused.
 */
package com.amazon.multimodal.smarthome.presenters.devices;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.alexa.timeoutclient.TimeoutManagerClient;
import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.presenters.R;

public class LoadingFragment extends DialogFragment {

    private View mRootView;
    private static LoadingFragment mLoadingFragmentInstance;
    private TimeoutManagerClient mTimeoutManager;

    /**
     * Lazily creates the instance on the first call; every later call returns the same object.
     */
    public static LoadingFragment getInstance() {
        if (mLoadingFragmentInstance == null) {
            mLoadingFragmentInstance = new LoadingFragment();
        }

        return mLoadingFragmentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.progress_dialog_details, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        // A fresh client is built on every resume. onPause relies on this field, which is safe
        // because Android always calls onResume before onPause.
        mTimeoutManager = new TimeoutManagerClient(getActivity());
        // The policy is built from the values 60 and false and replaces any timeout this client
        // had set.
        mTimeoutManager.setTimeout(new TimeoutPolicy(60, false));
        super.onResume();
    }

    @Override
    public void onPause () {
        mTimeoutManager.clearTimeout();
        super.onPause();
    }
}
