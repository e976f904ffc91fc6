/*
 * Forwards the timeout client's policy calls to the EC Service binder. Each policy change is first
 * stored through the base class, then sent over the binder if bindToService has obtained one.
 * Before binding, or after unbindService or onDestroy, calls only update the stored policy, so
 * bindToService can push the latest policy as soon as a connection arrives.
 */
package com.amazon.alexa.timeoutclient.servicemanagers;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.alexa.timeoutclient.utils.TimeoutResetReason;
import com.amazon.knight.ecs.IECService;
import com.amazon.knight.ecs.TimeoutPolicy;

/**
 * In charge of handling timeout services that are connected to and bound with the EC Service.
 */

public class ECServiceConnectionManager extends ServiceConnectionManager {
    private static final String TAG = ECServiceConnectionManager.class.getSimpleName();

    /**
     * The EC service to bind to.
     */
    private IECService mECService;

    public ECServiceConnectionManager(final TimeoutPolicy currentPolicy) {
        super(currentPolicy);
    }

    @Override
    public void setTimeout(final TimeoutPolicy timeoutPolicy) {
        Log.d(TAG, "setTimeout " + timeoutPolicy);
        // Stored first, so that a later bindToService or GENERAL reset resends this policy even
        // while no binder is held.
        super.setTimeout(timeoutPolicy);

        if (mECService != null) {
            try {
                mECService.setTimeout(timeoutPolicy);
            } catch (RemoteException e) {
                // The failure is only logged; the stored policy still changes, so local and remote
                // state can differ until the next send.
                Log.e(TAG, "setTimeout failed", e);
            }
        }
    }

    @Override
    public void clearTimeout() {
        Log.d(TAG, "clearTimeout()");
        super.clearTimeout();
        if (mECService != null) {
            try {
                mECService.clearTimeout();
            } catch (RemoteException e) {
                Log.e(TAG, "clearTimeout failed", e);
            }
        }
    }

    @Override
    public void stopTimeout() {
        // no-op
    }

    @Override
    public void stopTimeout(final TimeoutPolicy timeoutPolicy) {
        // The base method stores the policy and calls the no-op stopTimeout above, so the service
        // is only updated by this setTimeout.
        super.stopTimeout(timeoutPolicy);
        // restart the timeout service with a potentially different timeout length
        setTimeout(timeoutPolicy);
    }

    @Override
    public void reset(final TimeoutResetReason timeoutResetReason, final Context context) {
        // Only general resets are forwarded to the EC Service.
        if (timeoutResetReason.equals(TimeoutResetReason.GENERAL)) {
            // Touch and keycode resets are dropped; a GENERAL reset resends the stored policy
            // unchanged.
            setTimeout(getCurrentPolicy());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindToService(final IBinder iBinder) {
        Log.d(TAG,"onServiceConnected()");
        mECService = IECService.Stub.asInterface(iBinder);
        // Pushes whatever policy was stored before the connection existed, such as the one given
        // to the constructor.
        setTimeout(getCurrentPolicy());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unbindService() {
        mECService = null;
    }

    public void onDestroy() {
        mECService = null;
    }
}
