/*
 * Stand-in for the device sign-in/account service (outside code): the account's web cookies. The stand-in
 * gives the registered account's cookies for the asked domain.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public class TokenManagement {
    static final String KEY_ALL_COOKIES = "com.amazon.identity.auth.device.api.cookiekeys.all";

    private final Context mContext;

    public TokenManagement(Context context) {
        mContext = context;
    }

    public MAPFuture<Bundle> getCookies(String account, String domain, Bundle options, Callback callback) {
        String cookies = SignInStandIn.forAccount(mContext, account, SignInStandIn.COOKIES);
        if (cookies == null || domain == null) {
            return MAPFuture.answer(null, "No cookies for this account", callback);
        }
        String[] all = cookies.isEmpty() ? new String[0] : cookies.split("\n");
        for (int i = 0; i < all.length; i++) {
            all[i] = all[i] + "; Domain=" + domain;
        }
        Bundle result = new Bundle();
        result.putStringArray(KEY_ALL_COOKIES, all);
        return MAPFuture.answer(result, null, callback);
    }
}
