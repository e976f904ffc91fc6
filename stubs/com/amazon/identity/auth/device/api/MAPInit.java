/*
 * Stand-in for the device sign-in/account service (outside code): its start-up. The stand-in needs none.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPInit {
    private MAPInit() {
    }

    public static MAPInit getInstance(Context context) {
        return new MAPInit();
    }

    public void initialize() {
    }
}
