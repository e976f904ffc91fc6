package com.amazon.alexa.timeoutclient.servicemanagers;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.amazon.alexa.timeoutclient.utils.TimeoutResetReason;
import com.amazon.knight.ecs.TimeoutPolicy;

/**
 * Abstract class used to handle connections to both the EC Service and
 * the advanced timeout client being managed by the TimeoutService.
 */

public abstract class ServiceConnectionManager {
    private static final String TAG = ServiceConnectionManager.class.getSimpleName();

    /**
     * The last timeout policy that has been set on this client.
     */
    private TimeoutPolicy mCurrentPolicy;

    /**
     * Creates a new ServiceConnectionManager with given timeout policy.
     *
     * @param initalPolicy The timeout policy to manage with.
     */
    protected ServiceConnectionManager(final TimeoutPolicy initalPolicy) {
        // A null initial policy is replaced by DEFAULT, so getCurrentPolicy is never null right
        // after construction.
        mCurrentPolicy = initalPolicy == null ? TimeoutPolicy.DEFAULT : initalPolicy;
    }

    /**
     * Updates the current policy used by this connection manager.
     * @param newPolicy The new timeout policy to manage by.
     */
    public void setTimeout(final TimeoutPolicy newPolicy) {
        // Unlike the constructor, this does not guard against null; callers pass an already
        // checked policy.
        mCurrentPolicy = newPolicy;
    }

    /**
     * Removes the timeout that the client is currently managing.
     */
    public void clearTimeout() {
        Log.d(TAG, "clearTimeout called.");
        mCurrentPolicy = TimeoutPolicy.DEFAULT;
    }

    /**
     * Stops the timeout that the client is currently managing.
     */
    public abstract void stopTimeout();

    /**
     * Stops the timeout that the client is currently managing and then
     * set the timeout to the given value.
     *
     * @param newPolicy The timeout policy that should replace the current timeout policy, to be set
     *                  when stopTimeout is called.
     */
    public void stopTimeout(final TimeoutPolicy newPolicy) {
        Log.d(TAG, "stopTimeout with policy called.");
        // The policy is stored before the subclass stop runs, so the stop and any later update see
        // the new policy.
        mCurrentPolicy = newPolicy;
        stopTimeout();
    }

    /**
     * Resets the timeout with the policy currently being managed.
     * @param resetReason The reason for resetting the timeout.
     * @param context The context to use when relaying user interaction intents.
     */
    public abstract void reset(final TimeoutResetReason resetReason, final Context context);

    /**
     * Gets the current timeout policy being managed.
     * @return TimeoutPolicy The current timeout policy being managed by this client.
     */
    protected TimeoutPolicy getCurrentPolicy() {
        return mCurrentPolicy;
    }

    /**
     * Cleans up internal resources and services, and handles cases which require awareness of when
     * the client is being destroyed.
     */
    public abstract void onDestroy();

    /**
     * Binds a TimeoutClient to the given IBinder service.
     *
     * @param iBinder A handle to a product specific interface, representing a timeout service.
     */
    public abstract void bindToService(final IBinder iBinder);

    /**
     * Unsets the handles to timeout services so that this client can let them go.
     */
    public abstract void unbindService();
}
