package com.amazon.alexa.timeoutclient.dismissible;

import android.os.ParcelUuid;

/**
 * An interface used to handle requests to bring timed out clients to the front or destroy them.
 */
public interface Dismissible {
    /**
     * Handles dismiss requests, allowing the client to execute any code they choose to dismiss
     * a client.
     * @param clientId Which client is trying to be dismissed.
     */
    void handleDismissRequest(ParcelUuid clientId);

    /**
     * Handles resume requests, allowing the client to bring the client-owned UI to the front.
     * @param clientId Which client is trying to be resumed.
     */
    void handleResumeRequest(ParcelUuid clientId);
}
