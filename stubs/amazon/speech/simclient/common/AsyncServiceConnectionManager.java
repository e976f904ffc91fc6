/*
 * Stand-in for the device speech service client library (outside code): binds to the service
 * without waiting; callbacks run when the system reports the connection.
 */
package amazon.speech.simclient.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class AsyncServiceConnectionManager extends ServiceConnectionManager {
    @Override
    protected void bind(Context context, Intent intent, ServiceConnection connection) {
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }
}
