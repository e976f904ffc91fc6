/*
 * Stand-in for the device sign-in/account service (outside code): the device's account.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPAccountManager {
    private final Context mContext;

    public MAPAccountManager(Context context) {
        mContext = context;
    }

    /** @return the directed id of the registered account, or null when the device is not registered */
    public String getAccount() {
        return SignInStandIn.settings(mContext).getString(SignInStandIn.ACCOUNT, null);
    }
}
