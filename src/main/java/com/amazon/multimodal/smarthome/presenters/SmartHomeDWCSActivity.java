/*
 * Activity that only shows the base layout: onCreate logs entry, runs the framework setup, then
 * init, which calls initUI to set the content view.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;

public class SmartHomeDWCSActivity extends Activity {

    /**
     * Logger to log errors and exceptions.
     */
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            SmartHomeDWCSActivity.class.getSimpleName());

    /*
     * Initialize UI components
     */
    private void initUI() {
        setContentView(R.layout.base);
    }

    /**
     * Invoked on activity creation
     *
     * @param savedInstanceState Saved state.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        logger.methodEntry("onCreate");
        // The framework requires super.onCreate, and it runs before init so the content view is
        // set on an initialized activity.
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Initialize the activity.
     */
    private void init() {
        initUI();
    }
}
