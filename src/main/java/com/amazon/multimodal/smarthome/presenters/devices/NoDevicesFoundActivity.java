/*
 * Shows a static screen with a header title and two text views that slide in from the bottom, plus
 * an optional nav button that closes it. A TimeoutController with the default policy receives
 * every resume, pause, destroy and touch so it can follow the screen's lifecycle and user
 * activity. setTimeoutController lets a different controller take over all later forwarded
 * callbacks.
 */
package com.amazon.multimodal.smarthome.presenters.devices;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.utils.TimeoutController;

public class NoDevicesFoundActivity extends Activity implements View.OnClickListener {
    private TextView mTitle;
    private TimeoutController mTimeoutController;
    private ImageButton mNavButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_devices_configured);

        mTitle = (TextView) findViewById(R.id.f_title_text);
        mTitle.setText(R.string.smart_home_header);

        // Created before any lifecycle or touch forwarding, so those methods always have a
        // controller to call.
        mTimeoutController = new TimeoutController(this, TimeoutPolicy.DEFAULT);

        mNavButton = (ImageButton) findViewById(R.id.f_nav_icon);

        // A resource flag decides the nav button: when true, a tap finishes the activity through
        // onClick; when false, the button is hidden and never gets a listener.
        if (getResources().getBoolean(R.bool.standard_header_nav_visibility)) {
            mNavButton.setOnClickListener(this);
        } else {
            mNavButton.setVisibility(View.GONE);
        }

        // The header animates as the title, and the two text views stagger in after it.
        SoftStagger softStagger =
                new SoftStagger.Builder(this)
                        .addView(SoftStagger.ViewType.TITLE, findViewById(R.id.header))
                        .addView(SoftStagger.ViewType.STAGGER_ITEM, findViewById(R.id.noDevicesText))
                        .addView(SoftStagger.ViewType.STAGGER_ITEM, findViewById(R.id.f_hint_text))
                        .build();
        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();
    }

    @Override
    public void onClick(final View view) {
        // Only the nav button registers this listener, so any click here closes the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTimeoutController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTimeoutController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimeoutController.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The touch is reported first, then normal handling runs, and the superclass result is
        // returned unchanged.
        mTimeoutController.onTouch();
        return super.onTouchEvent(ev);
    }

    /**
     * Replaces the timeout controller used by the Activity.
     */
    void setTimeoutController(final TimeoutController timeoutController) {
        // Package-private, so only code in this package can swap it; every callback after the swap
        // reaches the new controller.
        mTimeoutController = timeoutController;
    }

}
