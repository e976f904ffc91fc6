/*
 * Stand-in for the device speech service client library (outside code): the handler that client
 * results are posted to.
 */
package amazon.speech.simclient.common;

import android.os.Handler;

public class HandlerWrapper {
    private final Handler mHandler;

    public HandlerWrapper(Handler handler) {
        mHandler = handler;
    }

    public boolean post(Runnable runnable) {
        return mHandler.post(runnable);
    }
}
