/*
 * Factory handle through which the SimClientServiceHandle base learns whether the directive
 * service exists, using DirectiveClient.isDirectiveServiceAvailable, and builds a DirectiveClient
 * with its public main-looper constructor.
 */
package amazon.speech.simclient.directive;

import amazon.speech.simclient.common.SimClientServiceHandle;

import android.content.Context;

public class DirectiveClientHandle extends SimClientServiceHandle<DirectiveClient> {
    public DirectiveClientHandle() {
        super(DirectiveClient.class);
    }

    @Override
    protected boolean serviceExists(Context context) {
        return DirectiveClient.isDirectiveServiceAvailable(context);
    }

    @Override
    protected DirectiveClient createClient(Context context) {
        return new DirectiveClient(context);
    }
}
