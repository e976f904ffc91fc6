/*
 * Shows a loading screen with a progress bar and message, animating its views in from the bottom
 * in an order that depends on screen size. It keeps the host's timeout running only while it is
 * resumed. It calls the host only when that host is a SmartHomeDiscoveryActivity; any other host
 * gets the animation but no timeout calls.
 */
package com.amazon.multimodal.smarthome.presenters.discovery;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDiscoveryActivity;

/**
 * Implementation of the Discovery Progress Fragment.
 */
public class DiscoveryInProgressFragment extends Fragment {
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.discovery_loading, container, false);

        // A resource flag picks the variant. Small screens stagger the progress bar and then the
        // message, while other screens stagger the message, the details and then the progress bar.
        boolean isSmallDevice = getActivity().getResources().getBoolean(R.bool.small_screen);

        if (isSmallDevice) {
            SoftStagger softStagger =
                    new SoftStagger.Builder(getActivity().getApplicationContext())
                            .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id.loading_screen_progress_bar))
                            .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id.progress_dialog_message))
                            .build();
            softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();
        } else {
            // Views are added in the order they stagger in, so reordering these calls changes the
            // animation order.
            SoftStagger softStagger =
                    new SoftStagger.Builder(getActivity().getApplicationContext())
                            .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id.progress_dialog_message))
                            .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id.progress_dialog_details))
                            .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id.loading_screen_progress_bar))
                            .build();
            softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        // Starts the host's timeout whenever this screen becomes visible; instanceof is false for
        // a null activity, so a detached fragment makes no call.
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof SmartHomeDiscoveryActivity) {
            ((SmartHomeDiscoveryActivity) activity).startTimeout();
        }
    }

    @Override
    public void onPause() {
        // Stops the timeout on pause, pairing with onResume so it runs only while this screen is
        // resumed.
        super.onPause();
        Activity activity = getActivity();
        if (activity instanceof SmartHomeDiscoveryActivity) {
            ((SmartHomeDiscoveryActivity) activity).stopTimeout();
        }
    }
}
