package com.amazon.alexa.timeoutclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.amazon.alexa.timeoutclient.dismissible.Dismissible;
import com.amazon.alexa.timeoutclient.dismissible.DismissibleActivity;
import com.amazon.alexa.timeoutclient.servicemanagers.ECServiceConnectionManager;
import com.amazon.alexa.timeoutclient.servicemanagers.ServiceConnectionManager;
import com.amazon.alexa.timeoutclient.servicemanagers.TimeoutServiceConnectionManager;
import com.amazon.alexa.timeoutclient.serviceresolver.PermissionBasedServiceResolver;
import com.amazon.alexa.timeoutclient.utils.SystemClockWrapper;
import com.amazon.alexa.timeoutclient.utils.TimeoutResetReason;
import com.amazon.knight.ecs.TimeoutPolicy;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class makes creating Timeouts Client easy. It binds to a timeout service
 * and registers the client with it.
 *
 * To include this in your app, add a TimeoutManagerClient to your Activity, and call
 * setTimeout() to set a timeout. By default, a timed out activity is finished.
 * Call onDestroy() when the activity is being destroyed.
 *
 * mTimeoutClient = new TimeoutManagerClient(this);
 * mTimeoutClient.setTimeout(policy);
 *
 * To enable reset on interaction:
 * <pre>
 * {@code
 * dispatchTouchEvent(MotionEvent event) {
 *   switch (event.getAction() & MotionEvent.ACTION_MASK) {
 *     case MotionEvent.ACTION_DOWN:
 *     case MotionEvent.ACTION_POINTER_DOWN:
 *       mTimeoutClient.reset(TimeoutResetReason.TOUCH_INTERACTION);
 *       break;
 *     case MotionEvent.ACTION_MOVE:
 *       mTimeoutClient.reset(TimeoutResetReason.TOUCH_INTERACTION);
 *       break;
 *   }
 *   return super.dispatchTouchEvent(event);
 * }}
 * </pre>
 */
public class TimeoutManagerClient implements ServiceConnection {
    private static final String TAG = TimeoutManagerClient.class.getSimpleName();

    // Time period that must pass between last reset and new reset of the same reset reason.
    // If a new reset is triggered for the same reason, but this amount of time has not
    // passed, the new reset triggering will be ignored. This is to prevent spammy
    // Touches and Motions coming from the system from stretching the timeout length.
    private static final long MINIMUM_RESET_LENGTH_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Delay between rebind attempts; with at most three retries, a client that never binds gives
     * up about 30 seconds after the first failure.
     */
    static final long RETRY_BIND_DELAY_MS = TimeUnit.SECONDS.toMillis(10);

    /**
     * The service component name where the EC Service should be.
     */
    private static final ComponentName ECS_SERVICE_COMPONENT =
        new ComponentName("com.amazon.knight.ecs", "com.amazon.knight.ecs.ECService");

    /**
     * Weakly held so the client does not keep a destroyed activity alive; callers must cope with
     * get() returning null.
     */
    private WeakReference<Context> mContext;

    /**
     * The last timeout policy that has been set on this client.
     */
    private TimeoutPolicy mCurrentPolicy;

    /**
     * Whether or not the client is bound to a timeout service.
     */
    private boolean mBoundSuccessfully = false;

    /**
     * Whether a bind request has been accepted by the system and not yet unbound.
     */
    private boolean mBindRequested = false;

    /**
     * The last time a reset was completed. Used to refuse spammy touches/motions.
     */
    private long mLastResetTimeMs = 0;

    /**
     * The last reset that was triggered in an effort to prevent resets due to multiple touches,
     * motions or button interactions.
     */
    private TimeoutResetReason mLastResetReason;

    /**
     * The current service manager that is handling connections.
     */
    private ServiceConnectionManager mServiceManager;

    /**
     * The component name of the in-package TimeoutService.
     */
    private final ComponentName mTimeoutServiceComponent;

    /**
     * The class used to recover activities from the TimeoutService.
     */
    private Dismissible mDismissible;

    /**
     * A simple wrapper that enables us to mock the system clock for tests.
     */
    private SystemClockWrapper mSystemClockWrapper;

    /**
     * The handler used to delay rebind attempts.
     */
    private Handler mHandler;

    /**
     * Number of times the client has attempted to rebind to a timeout service.
     */
    private int mRetryBindAttempts = 0;

    /**
     * Runnable used to schedule rebind attepmts.
     */
    private RebindTimer mRebindTimer = new RebindTimer();

    /**
     * Used to find which services are available to connect to.
     */
    private PermissionBasedServiceResolver mServiceResolver;

    private TimeoutManagerClient(final Context context, TimeoutPolicy timeoutPolicy,
                                 String serviceAppPackage, final Dismissible dismissible) {
        mContext = new WeakReference<>(context);
        setCurrentPolicy(timeoutPolicy);
        // A null or empty package falls back to the caller's own package, so the in-package
        // TimeoutService is looked for by default.
        if (serviceAppPackage == null || "".equals(serviceAppPackage)) {
            serviceAppPackage = context.getPackageName();
        }
        mTimeoutServiceComponent = new ComponentName(serviceAppPackage,
                "com.amazon.alexa.timeoutmanager.TimeoutService");
        mDismissible = dismissible;
        mSystemClockWrapper = new SystemClockWrapper();
        mHandler = new Handler();
        mServiceResolver = new PermissionBasedServiceResolver(
                                    "amazon.alexa.timeout.TIMEOUT_SERVICE",
                                    mContext,
                                    mTimeoutServiceComponent);

        // Binding starts in the constructor, so every field used by bindService and the service
        // callbacks must be set before this line.
        bindService();
    }


    /**
     * Create a new TimeoutManagerClient.
     * On a dismiss request the specified activity is finished, and on a resume
     * request it is brought back to the front.
     *
     * @param activity The Activity that should be finished.
     * @param timeoutPolicy The timeout policy to be set.
     * @param serviceAppPackage The package of the timeout service app that the client will look for.
     *                          Defaults to the activity's own package when null or empty.
     */
    public TimeoutManagerClient(final Activity activity, TimeoutPolicy timeoutPolicy,
                                String serviceAppPackage) {
        this(activity, timeoutPolicy, serviceAppPackage, new DismissibleActivity(activity));
    }

    public TimeoutManagerClient(final Activity activity) {
        this(activity, null, null);
    }

    public TimeoutManagerClient(final Activity activity, TimeoutPolicy timeoutPolicy) {
        this(activity, timeoutPolicy, null);
    }

    public void setTimeout(TimeoutPolicy timeoutPolicy) {
        Log.i(TAG, "setTimeout " + timeoutPolicy);
        setCurrentPolicy(timeoutPolicy);
        if (mServiceManager != null) {
            mServiceManager.setTimeout(mCurrentPolicy);
        }
    }

    public void clearTimeout() {
        Log.d(TAG, "clearTimeout ");
        mCurrentPolicy = TimeoutPolicy.DEFAULT;
        if (mServiceManager != null) {
            mServiceManager.clearTimeout();
        }
    }

    public void stopTimeout(final TimeoutPolicy timeoutPolicy) {
        setCurrentPolicy(timeoutPolicy);
        if (mServiceManager != null) {
            mServiceManager.stopTimeout(mCurrentPolicy);
        }
    }

    /**
     * Synchronized because the rebind timer also locks this instance; resets before a service
     * connects are dropped, not queued.
     */
    public synchronized void reset(final TimeoutResetReason timeoutResetReason) {
        if (mServiceManager != null) {
            long currentTimeMs = mSystemClockWrapper.elapsedRealtime();
            if (!ignoreReset(timeoutResetReason, currentTimeMs)) {
            // The time and reason are recorded only for resets that go through, so an ignored
            // reset does not push the one-second window forward.
            mLastResetTimeMs = currentTimeMs;
            mLastResetReason = timeoutResetReason;
            mServiceManager.reset(timeoutResetReason, mContext.get());
            }
        }
    }

    /**
     * A repeat of the same reason is dropped when it comes within MINIMUM_RESET_LENGTH_MS. For
     * example, two TOUCH_INTERACTION resets at 5000 ms and 5600 ms keep only the first, while a
     * different reason at 5600 ms is forwarded.
     */
    boolean ignoreReset(final TimeoutResetReason timeoutResetReason, final long currentTimeMs) {
        return mLastResetReason != null &&
               mLastResetReason == timeoutResetReason &&
               currentTimeMs - mLastResetTimeMs < MINIMUM_RESET_LENGTH_MS;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i(TAG, "onServiceConnected()");
        // On a reconnect the existing manager and its state are reused, so only the binder is
        // swapped.
        if (mServiceManager != null) {
            bindServiceToServiceManager(iBinder);
        } else {
            // Service Manager type is not known.
            if (ECS_SERVICE_COMPONENT.equals(componentName)) {
                Log.d(TAG, "Connected to ECService");
                mServiceManager = new ECServiceConnectionManager(mCurrentPolicy);
            }
            // This test runs after the ECService test, so a component matching both gets a
            // TimeoutServiceConnectionManager. Matching on the class name alone also accepts a
            // TimeoutService that lives in another package.
            if (mTimeoutServiceComponent.equals(componentName) ||
                    PermissionBasedServiceResolver.TIMEOUT_SERVICE_APP_COMPONENT.equals(componentName) ||
                    mTimeoutServiceComponent.getClassName().equals(componentName.getClassName())
                    ) {
                Log.d(TAG, "Connected to TimeoutService");
                mServiceManager = new TimeoutServiceConnectionManager(mDismissible, mCurrentPolicy);
            }
            // If neither test matched, the manager stays null and only an error is logged.
            bindServiceToServiceManager(iBinder);
        }
    }

    private void bindServiceToServiceManager(IBinder iBinder) {
        if (mServiceManager == null) {
            Log.wtf(TAG, "The service manager is null and cannot be bound.");
        } else {
            mServiceManager.bindToService(iBinder);
            // This flag is what lets a later disconnect rebind and lets onDestroy unbind; it is
            // not set when the connection is first requested.
            mBoundSuccessfully = true;
            // reset attempts counter
            mRetryBindAttempts = 0;
            // A successful connection cancels any pending retry so that no stray bind follows.
            mHandler.removeCallbacks(mRebindTimer);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.i(TAG, "onServiceDisconnected()");

        // Clear out our memory of the service so we
        // know not to call it later.
        // If we were bound, make sure we remember that
        // so we can rebind if the service comes back.
        if (mServiceManager != null) {
            mServiceManager.unbindService();
        }

        // A rebind is tried only if a connection had succeeded before, so a client that never
        // bound does not loop here.
        if (mBoundSuccessfully) {
            bindService();
        }
    }

    /**
     * Clears the current state of service manager and unbinds the service.
     * Must be called by the owner of this class when the context is being destroyed.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mServiceManager != null) {
            mServiceManager.onDestroy();
            mServiceManager = null;
        }
        // unbindService is called only after a successful connection or an accepted bind request,
        // which keeps it paired with a bind the system has registered.
        if (mBoundSuccessfully || mBindRequested) {
            mBoundSuccessfully = false;
            mBindRequested = false;

            Context context = mContext.get();
            if (context != null) {
                context.unbindService(this);
                mContext = null;
            }
        }

        // The retry is cancelled last, so a timer already queued cannot rebind after teardown.
        mHandler.removeCallbacks(mRebindTimer);
    }

    /**
     * Candidates are tried in order: the permission resolver, then the configured TimeoutService,
     * then the Timeout Application, then ECService. Each fallback runs only if the earlier ones
     * failed and the target service resolves.
     */
    synchronized boolean bindService() {
        // Both in-package timeout service and the Timeout Application will
        // be bound through an explict declaration.
        boolean isBindSuccess = false;
        Log.i(TAG, "Bind to timeout services");

        Context context = mContext.get();
        if (context == null) {
            Log.wtf(TAG, "Null context, not able to attempt binding.");
        } else {
            ComponentName resolvedComponent;
            resolvedComponent = mServiceResolver.connect(
                mServiceResolver.scanAndResolveTimeoutService(), this);

            if (resolvedComponent != null) {
                isBindSuccess = true;
            }
            Intent intent = new Intent().setComponent(mTimeoutServiceComponent);

            if (!isBindSuccess && serviceExists(intent, context)) {
                Log.d(TAG, "Unable to find TimeoutService through Permission Resolver. Falling back to default flow");
                Log.d(TAG, "Trying to bind to in-package / custom TimeoutService.");
                isBindSuccess = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
            // The same Intent is reused with its component replaced, so nothing else on it may
            // differ between attempts.
            intent = intent.setComponent(
                    PermissionBasedServiceResolver.TIMEOUT_SERVICE_APP_COMPONENT);
            if (!isBindSuccess && serviceExists(intent, context)) {
                Log.d(TAG, "Previous bind attempt failed, trying Timeout Application.");
                isBindSuccess = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
            intent = intent.setComponent(ECS_SERVICE_COMPONENT);
            if (!isBindSuccess && serviceExists(intent, context)) {
                Log.d(TAG, "Previous bind attempt failed, trying ECService");
                isBindSuccess = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
            mBindRequested |= isBindSuccess;
            if (!isBindSuccess) {
                // The counter is reset only by a successful connection, so three failed attempts
                // in a row stop the retries.
                boolean isRetrying = handleRebindRequest(mRetryBindAttempts);
                if (isRetrying) {
                    Log.w(TAG, "bindService() Failed to bind to a timeout service, retrying.");
                    mRetryBindAttempts += 1;
                } else {
                    Log.e(TAG, "bindService() Failed to bind multiple times, abandoning efforts.");
                }
            }
        }
        return isBindSuccess;
    }

    private static boolean serviceExists(Intent intent, Context context) {
        boolean exists = false;
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(intent, 0);
        // A query that matches nothing yields an empty list, which means the service is not
        // installed and no bind is attempted.
        if (resolveInfo.size() > 0) {
            exists = true;
        }
        return exists;
    }

    boolean handleRebindRequest(int attempts) {
        boolean isRetry = false;
        // At most three retries are scheduled, for attempts 0, 1 and 2; any earlier pending retry
        // is removed so only one is ever queued.
        if (mHandler != null && attempts < 3) {
            mHandler.removeCallbacks(mRebindTimer);
            mHandler.postDelayed(mRebindTimer, RETRY_BIND_DELAY_MS);
            isRetry = true;
        }
        return isRetry;
    }

    /**
     * A null policy is stored as DEFAULT, so mCurrentPolicy is never null afterwards.
     */
    void setCurrentPolicy(TimeoutPolicy timeoutPolicy) {
        if (timeoutPolicy == null) {
            Log.i(TAG, "Timeout policies can't be set to null, setting policy to default.");
            mCurrentPolicy = TimeoutPolicy.DEFAULT;
        } else {
            mCurrentPolicy = timeoutPolicy;
        }
    }

    class RebindTimer implements Runnable {
        @Override
        public void run() {
            // Takes the same lock as bindService and reset, so a retry does not interleave with
            // them.
            synchronized (TimeoutManagerClient.this) {
                Log.i(TAG, "Reattempting to bind to a timeout service.");
                bindService();
            }
        }
    }
}
