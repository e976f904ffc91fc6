package com.amazon.alexa.timeoutclient.dismissible;

import android.app.Activity;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * An implementation of the Dismissible interface that handles recovering timed out activities
 * coming from the TimeoutService.
 *
 * The public TimeoutManagerClient constructors wrap the given activity in a DismissibleActivity.
 */
public class DismissibleActivity implements Dismissible {
    private static final String TAG = DismissibleActivity.class.getSimpleName();

    private WeakReference<Activity> mActivity;

    /**
     * Constructs a new DismissibleActivity with the given activity.
     * @param activity The activity this will attempt to recover.
     */
    public DismissibleActivity(final Activity activity) {
        // Weakly held so a pending resume or dismiss request does not keep a finished activity in
        // memory.
        mActivity = new WeakReference<>(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleResumeRequest(ParcelUuid clientId) {
        // The activity may already have been collected; resume then only logs, and dismiss does
        // nothing.
        Activity activity = mActivity.get();
        if (activity != null) {
            // Bring the existing activity instance back to the front.
            Intent intent = new Intent(activity, activity.getClass());
            // REORDER_TO_FRONT brings the existing instance forward instead of starting a new copy
            // when it is still in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            Log.e(TAG, "Failed to launch clientId: " + clientId.toString() + ". Activity does not exist anymore.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleDismissRequest(ParcelUuid clientId) {
        Activity activity = mActivity.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
