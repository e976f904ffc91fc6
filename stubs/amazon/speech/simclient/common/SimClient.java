/*
 * Stand-in for the device speech service client library (outside code): the registry of a
 * component's clients, one per handle.
 */
package amazon.speech.simclient.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SimClient {
    private final Map<SimClientServiceHandle<?>, Object> mClients = new HashMap<>();

    public static class ServiceNotAvailableException extends Exception {
        public ServiceNotAvailableException(String message) {
            super(message);
        }
    }

    public synchronized <T> void registerClient(Context context, SimClientServiceHandle<T> handle)
            throws ServiceNotAvailableException {
        if (!handle.serviceExists(context)) {
            throw new ServiceNotAvailableException(handle.getType().getSimpleName());
        }
        if (!mClients.containsKey(handle)) {
            mClients.put(handle, handle.createClient(context));
        }
    }

    public synchronized <T> T get(SimClientServiceHandle<T> handle) {
        return handle.getType().cast(mClients.get(handle));
    }

    public synchronized void teardown() {
        for (Object client : mClients.values()) {
            if (client instanceof BaseClient) {
                ((BaseClient<?>) client).teardown();
            }
        }
        mClients.clear();
    }
}
