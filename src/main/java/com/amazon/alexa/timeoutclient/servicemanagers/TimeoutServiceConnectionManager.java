package com.amazon.alexa.timeoutclient.servicemanagers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.amazon.alexa.timeoutclient.ITimeoutClient;
import com.amazon.alexa.timeoutclient.ITimeoutService;
import com.amazon.alexa.timeoutclient.dismissible.Dismissible;
import com.amazon.alexa.timeoutclient.utils.HandlerUtil;
import com.amazon.alexa.timeoutclient.utils.SystemClockWrapper;
import com.amazon.alexa.timeoutclient.utils.TimeoutResetReason;
import com.amazon.knight.ecs.TimeoutPolicy;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * In charge of handling timeout services that are connected to the out-of-tree timeout client.
 */

public class TimeoutServiceConnectionManager extends ServiceConnectionManager {
    private static final String TAG =  TimeoutServiceConnectionManager.class.getSimpleName();

    private ITimeoutService mTimeoutService;

    /**
     * Set to false once sending the touch event broadcast has been refused for lack of permission.
     */
    private boolean mHasTapToCancelPermission = true;

    /**
     * The handler that is watching the timeout period and will timeout this client if expired.
     */
    private Handler mHandler;
    /**
     * The wrapper for the handler thread, so that it can be quit properly in onDestroy.
     */
    private HandlerThread mHandlerThread;

    /**
     * Runnable to time out the current activity when the timeout period expires.
     */
    private InactivityTimer mInactivityTimer;

    /**
     * The ID associated with this client that TimeoutService will need to differentiate clients
     * running in the same process.
     */
    private ParcelUuid mClientID;

    /**
     * The system clock that can be mocked for testing.
     */
    private SystemClockWrapper mSystemClockWrapper;

    /**
     * The last time the inactivity timer was started or reset.
     */
    private long mTimeoutSetTimeMs;

    /**
     *  Set to true when the client stops its timeout; cleared again on reset.
     *  While paused, reset and stop requests from the TimeoutService are ignored.
     */
    private AtomicBoolean mIsPaused;

    /**
     * Set to true once the inactivity timer has fired and the TimeoutService was told to time out.
     */
    private AtomicBoolean mIsTimingOut;

    /**
     *  Handles requests to bring the client in or out of the foreground,
     *  learned of through methods defined in ITimeoutClient.aidl.
     */
    private Dismissible mDismissible;

    /**
     * Binder that provides communication to the inbounds calls from the TimeoutService.
     */
    private final ITimeoutClient mBinder = new ITimeoutClient.Stub() {
        // Called from the TimeoutService process; these methods run on binder threads, not on the
        // main thread.
        @Override
        public void launch() {
            Log.d(TAG, "Launching activity: " + mClientID);
            mDismissible.handleResumeRequest(mClientID);
            try {
                final ITimeoutService timeoutService = mTimeoutService;
                if (timeoutService != null) {
                    timeoutService.onBroughtToFront(mClientID);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Could not notify TimeoutManager that a client was brought to the front.");
            }
        }

        @Override
        public void resetTimeout() {
            // While paused, the service cannot restart the timer; only a reset from the client
            // side clears the pause.
            if (!mIsPaused.get()) {
                // A service reset clears the timing-out flag first; otherwise the reset() call
                // below would ignore it.
                mIsTimingOut.set(false);
                reset();
            }  else {
                Log.d(TAG,"TimeoutService attempted to reset timeout when client is paused");
            }
        }

        @Override
        public void stopTimeout() {
            if (!mIsPaused.get()) {
                removeHandlerCallbacks();
            } else {
                Log.d(TAG,"TimeoutService attempted to stop timeout when client is paused");
            }
        }

        @Override
        public void dismiss() {
            Log.d(TAG, "Dismissing activity: " + mClientID);
            mDismissible.handleDismissRequest(mClientID);
        }
    };

    /**
     * Creates a new TimeoutServiceConnectionManager with the given dismissible, policy, and
     * handler.
     *
     * @param dismissible Handles launch and dismiss requests from the TimeoutService.
     * @param timeoutPolicy Timeout policy this should abide by out the gate.
     * @param handlerPair The Handler, HandlerThread pair that will perform the timeout.
     * @param systemClockWrapper The Wrapped system clock in order to make testing easier.
     */
    TimeoutServiceConnectionManager(final Dismissible dismissible,
                                    final TimeoutPolicy timeoutPolicy,
                                    final Pair<Handler,HandlerThread> handlerPair,
                                    final SystemClockWrapper systemClockWrapper) {
        super(timeoutPolicy);
        mIsPaused = new AtomicBoolean(false);
        mIsTimingOut = new AtomicBoolean(false);
        mDismissible = dismissible;
        // A new random ID for each manager, so several clients in one process stay distinct to the
        // TimeoutService.
        mClientID = new ParcelUuid(UUID.randomUUID());
        mHandler = handlerPair.first;
        mHandlerThread = handlerPair.second;
        mInactivityTimer = new InactivityTimer();
        mSystemClockWrapper = systemClockWrapper;
    }

    /**
     * Creates a new TimeoutServiceConnectionManager with the given dismissible and
     * timeout policy.
     *
     * @param dismissible Handles launch and dismiss requests from the TimeoutService.
     * @param timeoutPolicy Timeout policy this should abide by out the gate.
     */
    public TimeoutServiceConnectionManager(final Dismissible dismissible,
                                           final TimeoutPolicy timeoutPolicy) {
        this(dismissible, timeoutPolicy, HandlerUtil.startHandlerThread("TimeoutServiceConnectionManagerTimer"), new SystemClockWrapper());
    }

    /**
     * {@inheritDoc}
     */
    public void setTimeout(final TimeoutPolicy timeoutPolicy) {
        Log.d(TAG,"setTimeout " + timeoutPolicy);
        super.setTimeout(timeoutPolicy);

        // Treat a new timeout policy as a reset of the current timeout,
        // which will inform the TimeoutService of the changes.
        reset();
    }

    /**
     * {@inheritDoc}
     */
    public void clearTimeout() {
        Log.d(TAG, "clearTimeout ");
        super.clearTimeout();
        reset();
    }

    /**
     * {@inheritDoc}
     */
    public void stopTimeout() {
        Log.d(TAG, "stopTimeout from client");
        removeHandlerCallbacks();
        // Set after the timer is removed; this pause blocks service-side reset and stop until a
        // client reset clears it.
        mIsPaused.set(true);
    }

    /**
     * {@inheritDoc}
     */
    public void stopTimeout(final TimeoutPolicy timeoutPolicy) {
        // The base stopTimeout stores the policy and then calls stopTimeout(), which pauses. The
        // service still receives the new policy with the old set time.
        super.stopTimeout(timeoutPolicy);
        // If the TimeoutService is available, update its timeout.
        if (mTimeoutService != null) {
            updateServiceTimeout();
        }
    }

    /**
     * Resets this client and updates its inactivity timer and its timeout service.
     */
    void reset() {
        // Ignore resets while in the middle of timing out.
        if(!mIsTimingOut.get()) {
            mIsPaused.set(false);

            // Restart the timeout timer if applicable
            final Handler handler = mHandler;
            if (handler != null) {
                handler.removeCallbacks(mInactivityTimer);
                // A zero-second policy posts the timer with no delay.
                handler.postDelayed(mInactivityTimer,
                        TimeUnit.SECONDS.toMillis(getCurrentPolicy().getTimeoutSeconds()));
            }

            // Reset the Timeout Service's timers if applicable
            mTimeoutSetTimeMs = mSystemClockWrapper.elapsedRealtime();
            updateServiceTimeout();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void reset(final TimeoutResetReason timeoutResetReason, final Context context) {
        switch (timeoutResetReason) {
            case KEYCODE_INTERACTION:
            case TOUCH_INTERACTION:
                // After one SecurityException the broadcast is never sent again by this manager.
                if (context != null && mHasTapToCancelPermission) {
                    notifyTouchEvent(context);
                }

                if (context == null) {
                    Log.wtf(TAG, "Context was null, cannot cancel TTS.");
                }
                break;
            default:
                break;
        }
        reset();
    }

    /**
     * Sends a permission-protected broadcast to ask alexa to cancel any speech that might be happening.
     * @param context The context to send the broadcast from.
     */
    void notifyTouchEvent(final Context context) {
        final Intent alexaStopIntent = new Intent("amazon.intent.action.TOUCH_EVENT");
        alexaStopIntent.putExtra("from_timeout_client", true);
        try {
            context.sendBroadcast(
                    alexaStopIntent,
                    "amazon.speech.permission.SEND_DATA_TO_ALEXA");
        } catch (SecurityException e) {
            // If we don't have the correct permission to cancel, do not try again.
            Log.w(TAG, "This application does not have permission to cancel TTS.", e);
            mHasTapToCancelPermission = false;
        }
    }

    /**
     * Updates the timeout service with the current state of this client's timer.
     */
    void updateServiceTimeout() {
        final ITimeoutService timeoutService = mTimeoutService;
        if (timeoutService != null) {
            try {
                timeoutService.setTimeout(mClientID, getCurrentPolicy(), mTimeoutSetTimeMs);
            } catch (RemoteException e) {
                Log.e(TAG, "TimeoutService setTimeout update failed", e);
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    public void bindToService(final IBinder iBinder) {
        Log.d(TAG,"bindToService()");
        mTimeoutService = ITimeoutService.Stub.asInterface(iBinder);
        // The first set time is recorded once, and a rebind keeps the original value instead of
        // starting a new period.
        if (mTimeoutSetTimeMs == 0) {
            mTimeoutSetTimeMs = mSystemClockWrapper.elapsedRealtime();
        }

        try {
            mTimeoutService.register(mClientID, mBinder, getCurrentPolicy(), mTimeoutSetTimeMs);
        } catch (RemoteException e) {
            Log.e(TAG, "Registering to the TimeoutService failed.");
        }

        // If the time out timer is not paused, set the timeout now since we have a valid service
        // to update.
        if (!mIsPaused.get()) {
            setTimeout(getCurrentPolicy());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void unbindService() {
        mTimeoutService = null;
    }

    /**
     * Finalizes the current state of the client and its handler, and lets the timeout service know that
     * this client is going away.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (mTimeoutService != null) {
            try {
                mTimeoutService.onDestroy(mClientID);
            } catch (RemoteException e) {
                Log.e(TAG, "Could not contact the TimeoutService to let it know that this client is being destroyed.");
            }
            mTimeoutService = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mInactivityTimer);
        }
        if (mHandlerThread != null) {
            // quitSafely lets queued messages already due finish first; after that the manager
            // cannot time out again.
            mHandlerThread.quitSafely();
        }
        mHandler = null;
    }

    /**
     * Removes messages and callbacks from the timer that is handling this client timeout.
     */
    void removeHandlerCallbacks() {
        final Handler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacks(mInactivityTimer);
        }
    }

    /**
     * Runnable to be run when the TimeoutService client inactivity timer expires.
     */
    class InactivityTimer implements Runnable {
        @Override
        public void run() {
            synchronized (TimeoutServiceConnectionManager.this) {
                Log.d(TAG, "Trying to timeout!");

                final ITimeoutService timeoutService = mTimeoutService;
                if (timeoutService != null) {
                    try {
                        Log.d(TAG, "Timing out!");
                        // Set before the remote call, and client resets are ignored until the
                        // service resets; it is cleared again if the call fails.
                        mIsTimingOut.set(true);
                        timeoutService.timeout(mClientID);
                    } catch (RemoteException e) {
                        mIsTimingOut.set(false);
                        Log.e(TAG, "Timing out from the service failed.");
                    }
                }
            }
        }
    }
}
