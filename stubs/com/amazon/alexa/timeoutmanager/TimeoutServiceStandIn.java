/*
 * Stand-in for the device's timeout service (outside code, the Timeout Application's
 * TimeoutService), its service end: records what its clients send (register, setTimeout,
 * timeout, onBroughtToFront, onDestroy), dismisses a client that timed out, and can call its
 * clients back (launch, resetTimeout, stopTimeout, dismiss). The host binds it for the client's
 * bind intent.
 */
package com.amazon.alexa.timeoutmanager;

import android.content.ComponentName;
import android.os.ParcelUuid;
import android.os.RemoteException;

import com.amazon.alexa.timeoutclient.ITimeoutClient;
import com.amazon.alexa.timeoutclient.ITimeoutService;
import com.amazon.knight.ecs.TimeoutPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimeoutServiceStandIn extends ITimeoutService.Stub {
    public static final ComponentName COMPONENT = new ComponentName("com.amazon.alexa.timeoutmanager",
            "com.amazon.alexa.timeoutmanager.TimeoutService");
    public static final String PERMISSION = "amazon.alexa.timeout.TIMEOUT_SERVICE";

    private final List<String> mRecords = Collections.synchronizedList(new ArrayList<String>());
    private final Map<ParcelUuid, ITimeoutClient> mClients = Collections.synchronizedMap(
            new LinkedHashMap<ParcelUuid, ITimeoutClient>());

    @Override
    public void register(ParcelUuid clientId, ITimeoutClient client, TimeoutPolicy policy, long setTimeMs) {
        mClients.put(clientId, client);
        mRecords.add("register " + policy);
    }

    @Override
    public void setTimeout(ParcelUuid clientId, TimeoutPolicy policy, long setTimeMs) {
        mRecords.add("setTimeout " + policy + " at " + setTimeMs);
    }

    @Override
    public void timeout(ParcelUuid clientId) throws RemoteException {
        mRecords.add("timeout");
        ITimeoutClient client = mClients.get(clientId);
        if (client != null) {
            client.dismiss();
        }
    }

    @Override
    public void onBroughtToFront(ParcelUuid clientId) {
        mRecords.add("brought to front");
    }

    @Override
    public void onDestroy(ParcelUuid clientId) {
        mClients.remove(clientId);
        mRecords.add("destroyed");
    }

    /** Calls each registered client: "launch", "resetTimeout", "stopTimeout" or "dismiss". */
    public void callClients(String call) throws RemoteException {
        List<ITimeoutClient> clients;
        synchronized (mClients) {
            clients = new ArrayList<>(mClients.values());
        }
        for (ITimeoutClient client : clients) {
            switch (call) {
                case "launch":
                    client.launch();
                    break;
                case "resetTimeout":
                    client.resetTimeout();
                    break;
                case "stopTimeout":
                    client.stopTimeout();
                    break;
                case "dismiss":
                    client.dismiss();
                    break;
                default:
                    throw new IllegalArgumentException("unknown call: " + call);
            }
        }
    }

    /** @return what it was sent since the last call, oldest first */
    public List<String> takeRecords() {
        synchronized (mRecords) {
            List<String> records = new ArrayList<>(mRecords);
            mRecords.clear();
            return records;
        }
    }
}
