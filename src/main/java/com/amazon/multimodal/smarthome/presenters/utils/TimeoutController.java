/*
 * Forwards an Activity's lifecycle and touch events to a TimeoutManagerClient that uses one fixed
 * TimeoutPolicy. Resume starts the timeout, pause stops it, touch resets it, and destroy releases
 * the client. The host activity is expected to call these methods from its matching callbacks.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import android.app.Activity;

import com.amazon.alexa.timeoutclient.TimeoutManagerClient;
import com.amazon.alexa.timeoutclient.utils.TimeoutResetReason;
import com.amazon.knight.ecs.TimeoutPolicy;

public class TimeoutController {

    private TimeoutPolicy mTimeoutPolicy;
    private TimeoutManagerClient mTimeoutManagerClient;

    public TimeoutController(final Activity host,
                             final TimeoutPolicy timeoutPolicy) {
        // Builds the client from the host activity and the policy, then delegates to the
        // constructor that takes a ready client.
        this(new TimeoutManagerClient(host, timeoutPolicy), timeoutPolicy);
    }

    /**
     * Package-private, so code in this package can supply its own client instance.
     */
    TimeoutController(final TimeoutManagerClient timeoutManagerClient,
                      final TimeoutPolicy timeoutPolicy) {
        mTimeoutPolicy = timeoutPolicy;
        mTimeoutManagerClient = timeoutManagerClient;
    }

    /**
     * Controller should be called from the activities onResume
     */
    public void onResume() {
        // The null checks only matter when a null client is passed to the package-private
        // constructor. The public constructor always creates one.
        if (mTimeoutManagerClient != null) {
            mTimeoutManagerClient.setTimeout(mTimeoutPolicy);
        }
    }

    /**
     * Controller should be called from the activities onPause
     */
    public void onPause() {
        if (mTimeoutManagerClient != null) {
            mTimeoutManagerClient.stopTimeout(mTimeoutPolicy);
        }
    }

    /**
     * Controller should be called from the activities onDestroy
     */
    public void onDestroy() {
        if (mTimeoutManagerClient != null) {
            mTimeoutManagerClient.onDestroy();
        }
    }

    /**
     * Controller should be called from the activities onTouch
     */
    public void onTouch() {
        if (mTimeoutManagerClient != null) {
            // A touch restarts the countdown rather than stopping it, so the timeout only fires
            // after a period without interaction.
            mTimeoutManagerClient.reset(TimeoutResetReason.TOUCH_INTERACTION);
        }
    }
}
