/*
 * Stand-in for the device sign-in/account service (outside code): its setting. The account (directed
 * id), marketplace (PFM) attribute, device type and cookies that the other stand-in classes serve
 * are kept in the app's shared preferences "signin_standin"; no account means not registered.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class SignInStandIn {
    static final String ACCOUNT = "account";
    static final String PFM = "pfm";
    static final String DEVICE_TYPE = "deviceType";
    static final String COOKIES = "cookies";

    private SignInStandIn() {
    }

    /** Registers the device to the account, with its marketplace and one cookie per "name=value". */
    public static void register(Context context, String account, String pfm, String... cookies) {
        settings(context).edit().putString(ACCOUNT, account).putString(PFM, pfm)
                .putString(COOKIES, TextUtils.join("\n", cookies)).commit();
    }

    public static void unregister(Context context) {
        settings(context).edit().remove(ACCOUNT).remove(PFM).remove(COOKIES).commit();
    }

    public static void setDeviceType(Context context, String deviceType) {
        settings(context).edit().putString(DEVICE_TYPE, deviceType).commit();
    }

    static SharedPreferences settings(Context context) {
        return context.getApplicationContext().getSharedPreferences("signin_standin", Context.MODE_PRIVATE);
    }

    /** @return the setting's value when the account is the registered one, else null */
    static String forAccount(Context context, String account, String key) {
        SharedPreferences settings = settings(context);
        String registered = settings.getString(ACCOUNT, null);
        return registered != null && registered.equals(account) ? settings.getString(key, null) : null;
    }
}
