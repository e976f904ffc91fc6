/*
 * Stand-in for the device speech service client library (outside code): holds a client's
 * connection state and runs the callbacks waiting for the service, once it is connected.
 */
package amazon.speech.simclient.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceConnectionManager {
    /** Told when the service is connected, with the parcel version the service speaks. */
    public interface Callback {
        void onServiceConnected(int serverParcelVersion);
    }

    /** A callback that is run once, at the next connection (or at once when connected), then dropped. */
    public abstract static class AutoDisconnectCallback implements Callback {
        public abstract void onOneTimeServiceConnected(int serverParcelVersion);

        @Override
        public final void onServiceConnected(int serverParcelVersion) {
            onOneTimeServiceConnected(serverParcelVersion);
        }
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private boolean mConnected;
    private int mServerParcelVersion;

    protected abstract void bind(Context context, Intent intent, ServiceConnection connection);

    protected abstract void unbind(Context context, ServiceConnection connection);

    public void addCallback(Callback callback) {
        int version;
        synchronized (this) {
            if (!mConnected || !(callback instanceof AutoDisconnectCallback)) {
                mCallbacks.add(callback);
            }
            if (!mConnected) {
                return;
            }
            version = mServerParcelVersion;
        }
        callback.onServiceConnected(version);
    }

    void onConnected(int serverParcelVersion) {
        List<Callback> toRun;
        synchronized (this) {
            mConnected = true;
            mServerParcelVersion = serverParcelVersion;
            toRun = new ArrayList<>(mCallbacks);
            for (Callback callback : toRun) {
                if (callback instanceof AutoDisconnectCallback) {
                    mCallbacks.remove(callback);
                }
            }
        }
        for (Callback callback : toRun) {
            callback.onServiceConnected(serverParcelVersion);
        }
    }

    synchronized void onDisconnected() {
        mConnected = false;
    }
}
