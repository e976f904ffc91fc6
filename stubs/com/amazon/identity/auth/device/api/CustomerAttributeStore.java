/*
 * Stand-in for the device sign-in/account service (outside code): the attributes of an account. The
 * stand-in holds the marketplace ("PFM") of the registered account.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;

public class CustomerAttributeStore {
    static final String KEY_VALUE = "value";

    public enum GetAttributeOptions {
        ForceRefresh
    }

    private final Context mContext;

    private CustomerAttributeStore(Context context) {
        mContext = context;
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return new CustomerAttributeStore(context);
    }

    /** @return the attribute, or null when the account or the attribute is unknown */
    public Bundle peekAttribute(String account, String key) {
        String value = "PFM".equals(key) ? SignInStandIn.forAccount(mContext, account, SignInStandIn.PFM) : null;
        if (value == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VALUE, value);
        return bundle;
    }

    public MAPFuture<Bundle> getAttribute(String account, String key, Callback callback) {
        Bundle attribute = peekAttribute(account, key);
        return MAPFuture.answer(attribute, attribute == null ? "No attribute " + key : null, callback);
    }

    public MAPFuture<Bundle> getAttribute(String account, String key, Callback callback,
                                          EnumSet<GetAttributeOptions> options) {
        return getAttribute(account, key, callback);
    }

    public static String getValueOrAttributeDefault(Bundle bundle) {
        return bundle == null ? null : bundle.getString(KEY_VALUE);
    }
}
