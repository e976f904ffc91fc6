/*
 * Stand-in for the device speech service client library (outside code): names one client kind,
 * says whether its service is there and makes the client.
 */
package amazon.speech.simclient.common;

import android.content.Context;

public abstract class SimClientServiceHandle<T> {
    private final Class<T> mType;

    protected SimClientServiceHandle(Class<T> type) {
        mType = type;
    }

    Class<T> getType() {
        return mType;
    }

    protected abstract boolean serviceExists(Context context);

    protected abstract T createClient(Context context);
}
