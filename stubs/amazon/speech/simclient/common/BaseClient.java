/*
 * Stand-in for the device speech service client library (outside code): a client bound to one
 * interface of the speech service, the one service that answers its intent under the permission. getService() may be called before the service is connected:
 * such calls are run once it is, and give the type's default value until then.
 */
package amazon.speech.simclient.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class BaseClient<T extends IInterface> {
    private static final String TAG = "SPCH-BaseClient";
    /** The parcel version the stand-in service speaks. */
    static final int SERVER_PARCEL_VERSION = 1;

    private final Context mContext;
    private final ServiceConnectionManager mServiceConnectionManager;
    private final BaseClientServiceConnection mConnection;
    private final T mServiceProxy;
    private volatile T mService;

    protected BaseClient(Class<T> type, Context context, Intent bindIntent, String permission,
                         ServiceConnectionManager serviceConnectionManager) {
        mContext = context;
        mServiceConnectionManager = serviceConnectionManager;
        mConnection = createServiceConnection();
        mServiceProxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return callService(method, args);
                    }
                }));
        ComponentName service = resolve(context, bindIntent, permission);
        if (service != null) {
            serviceConnectionManager.bind(context, new Intent(bindIntent).setComponent(service), mConnection);
        } else {
            Log.e(TAG, "No service for " + bindIntent.getAction());
        }
    }

    /**
     * @return whether a service answers the intent and is guarded by the permission
     */
    public static boolean serviceExists(Context context, Intent intent, String permission) {
        return resolve(context, intent, permission) != null;
    }

    private static ComponentName resolve(Context context, Intent intent, String permission) {
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            if (permission == null || permission.equals(info.serviceInfo.permission)) {
                return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        }
        return null;
    }

    protected T getService() {
        return mServiceProxy;
    }

    protected ServiceConnectionManager getServiceConnectionManager() {
        return mServiceConnectionManager;
    }

    protected abstract BaseClientServiceConnection createServiceConnection();

    public void teardown() {
        if (mService != null) {
            mService = null;
            mServiceConnectionManager.onDisconnected();
            mServiceConnectionManager.unbind(mContext, mConnection);
        }
    }

    private Object callService(final Method method, final Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        T service = mService;
        if (service != null) {
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        mServiceConnectionManager.addCallback(new ServiceConnectionManager.AutoDisconnectCallback() {
            @Override
            public void onOneTimeServiceConnected(int serverParcelVersion) {
                try {
                    method.invoke(mService, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Log.e(TAG, "Call " + method.getName() + " failed", e);
                }
            }
        });
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        return type.isPrimitive() && type != void.class ? 0 : null;
    }

    protected abstract class BaseClientServiceConnection implements ServiceConnection {
        protected abstract T convertIBinderToService(IBinder binder);

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = convertIBinderToService(binder);
            if (mService != null) {
                mServiceConnectionManager.onConnected(SERVER_PARCEL_VERSION);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mServiceConnectionManager.onDisconnected();
        }
    }
}
