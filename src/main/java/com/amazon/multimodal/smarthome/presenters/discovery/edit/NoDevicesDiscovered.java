/*
 * Fragment shown when discovery finds no devices. It inflates a message and a description and
 * animates both in from the bottom. While it is resumed, it keeps the host's timeout running when
 * that host is the discovery activity.
 */
package com.amazon.multimodal.smarthome.presenters.discovery.edit;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDiscoveryActivity;

public class NoDevicesDiscovered extends Fragment {
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle setupBundle) {
        mRootView = inflater.inflate(R.layout.no_devices_discovered, container, false);

        // Calls getActivity(), so the fragment must be attached when its view is created.
        SoftStagger softStagger = new SoftStagger.Builder(getActivity().getApplicationContext())
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id
                        .no_device_found_message))
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id
                        .no_devices_found_desc))
                .build();

        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Other host activities get no timeout. onPause stops it behind the same check, so start
        // and stop stay paired.
        if (activity instanceof SmartHomeDiscoveryActivity) {
            ((SmartHomeDiscoveryActivity) activity).startTimeout();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity instanceof SmartHomeDiscoveryActivity) {
            ((SmartHomeDiscoveryActivity) activity).stopTimeout();
        }
    }

}
