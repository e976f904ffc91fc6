/*
 * Shows a title, a back icon that closes the host activity and a no-routines message, animated in
 * from the bottom. While the fragment is resumed it keeps the host's timeout running and stops it
 * on pause, but only when the host is a MultiModalRoutinesActivity.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.presenters.MultiModalRoutinesActivity;
import com.amazon.multimodal.smarthome.presenters.R;

public class NoRoutinesFoundFragment extends Fragment implements View.OnClickListener {

    private final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", NoRoutinesFoundFragment.class.getSimpleName());
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView =  inflater.inflate(R.layout.no_routines_enabled, container, false);

        // Setting fragment title
        TextView title = (TextView) mRootView.findViewById(R.id.f_title_text);
        title.setText(R.string.routines_title);

        // Setup back button
        ImageButton navBackButton = (ImageButton) mRootView.findViewById(R.id.f_nav_icon);
        navBackButton.setOnClickListener(this);


        // The header animates as the title, then the two message views follow as staggered items;
        // the animation starts every time the view is created.
        SoftStagger softStagger = new SoftStagger.Builder(getActivity().getBaseContext().getApplicationContext())
                .addView(SoftStagger.ViewType.TITLE, mRootView.findViewById(R.id.header))
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id.no_routines_enabled))
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id.alexa_app_msg))
                .build();

        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();

        return mRootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        Activity activity = getActivity();
        // Other host activities get no timeout calls; for the routines activity the timeout runs
        // only between onResume and onPause.
        if (activity instanceof MultiModalRoutinesActivity){
            ((MultiModalRoutinesActivity)activity).startTimeout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity instanceof MultiModalRoutinesActivity){
            ((MultiModalRoutinesActivity)activity).stopTimeout();
        }
    }

    /**
     * Only the back icon is registered with this listener, so every click here finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        // Close the Activity.
        getActivity().finish();
    }
}
