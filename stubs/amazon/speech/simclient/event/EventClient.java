/*
 * Stand-in for the device speech service client library (outside code): sends events through the
 * speech service; the result comes to the callback.
 */
package amazon.speech.simclient.event;

import amazon.speech.simclient.common.AsyncServiceConnectionManager;
import amazon.speech.simclient.common.BaseClient;
import amazon.speech.simclient.common.SimClientServiceHandle;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class EventClient extends BaseClient<ISimClientEventServer> {
    private static final String TAG = "SPCH-EventClient";
    static final Intent BIND_INTENT = new Intent("amazon.speech.simclient.event.BIND");
    static final String PERMISSION = "amazon.speech.permission.SEND_DATA_TO_ALEXA";

    public static final SimClientServiceHandle<EventClient> HANDLE = new SimClientServiceHandle<EventClient>(EventClient.class) {
        @Override
        protected boolean serviceExists(Context context) {
            return BaseClient.serviceExists(context, BIND_INTENT, PERMISSION);
        }

        @Override
        protected EventClient createClient(Context context) {
            return new EventClient(context);
        }
    };

    public EventClient(Context context) {
        super(ISimClientEventServer.class, context, BIND_INTENT, PERMISSION, new AsyncServiceConnectionManager());
    }

    public void sendEvent(EventMetadata metadata, String payload, EventStatusCallback callback) {
        try {
            getService().sendEvent(metadata.getNamespace(), metadata.getName(), metadata.getBrokerUri(),
                    payload, callback);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException sending event", e);
            if (callback != null) {
                callback.onResult(EventResult.INTERNAL_ERROR);
            }
        }
    }

    @Override
    protected BaseClientServiceConnection createServiceConnection() {
        return new BaseClientServiceConnection() {
            @Override
            protected ISimClientEventServer convertIBinderToService(IBinder binder) {
                return ISimClientEventServer.Stub.asInterface(binder);
            }
        };
    }
}
