/*
 * Stand-in for the device sign-in/account service (outside code): the answer to a request.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle response);

    void onError(Bundle errorBundle);
}
