/*
 * Stand-in for the device speech service client library (outside code): the client that asks the
 * speech service for focus. The app only registers it, so it holds no calls.
 */
package amazon.speech.simclient.focus;

import amazon.speech.simclient.common.BaseClient;
import amazon.speech.simclient.common.SimClientServiceHandle;

import android.content.Context;
import android.content.Intent;

public class ExplicitFocusClient {
    static final Intent BIND_INTENT = new Intent("amazon.speech.simclient.focus.BIND");

    public static final SimClientServiceHandle<ExplicitFocusClient> HANDLE =
            new SimClientServiceHandle<ExplicitFocusClient>(ExplicitFocusClient.class) {
        @Override
        protected boolean serviceExists(Context context) {
            return BaseClient.serviceExists(context, BIND_INTENT, "amazon.speech.permission.SEND_DATA_TO_ALEXA");
        }

        @Override
        protected ExplicitFocusClient createClient(Context context) {
            return new ExplicitFocusClient();
        }
    };
}
