package com.amazon.alexa.timeoutclient.serviceresolver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Finds the timeout service through the PackageManager: a service with the timeout service's
 * class name, in a package that holds the timeout service permission.
 */
public class PermissionBasedServiceResolver {
    private static final String TAG = PermissionBasedServiceResolver.class.getSimpleName();

    /**
     * The TimeoutService of the Timeout Application.
     */
    public static final ComponentName TIMEOUT_SERVICE_APP_COMPONENT =
            new ComponentName("com.amazon.alexa.timeoutmanager",
                    "com.amazon.alexa.timeoutmanager.TimeoutService");

    private final String mPermission;
    private final WeakReference<Context> mContext;
    private final ComponentName mTimeoutServiceComponent;

    public PermissionBasedServiceResolver(String permission, WeakReference<Context> context,
                                          ComponentName timeoutServiceComponent) {
        mPermission = permission;
        mContext = context;
        mTimeoutServiceComponent = timeoutServiceComponent;
    }

    /**
     * @return the timeout service of the first package holding the permission, or null
     */
    public ComponentName scanAndResolveTimeoutService() {
        Context context = mContext.get();
        if (context == null) {
            return null;
        }
        List<PackageInfo> packages = context.getPackageManager().getPackagesHoldingPermissions(
                new String[] {mPermission}, PackageManager.GET_SERVICES);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.services == null) {
                continue;
            }
            for (ServiceInfo service : packageInfo.services) {
                if (mTimeoutServiceComponent.getClassName().equals(service.name)) {
                    Log.d(TAG, "Found TimeoutService in " + packageInfo.packageName);
                    return new ComponentName(service.packageName, service.name);
                }
            }
        }
        return null;
    }

    /**
     * Binds the connection to the given service.
     *
     * @return the component when the bind was accepted, else null
     */
    public ComponentName connect(ComponentName component, ServiceConnection connection) {
        Context context = mContext.get();
        if (component == null || context == null) {
            return null;
        }
        Intent intent = new Intent().setComponent(component);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE) ? component : null;
    }
}
