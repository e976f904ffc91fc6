package com.amazon.multimodal.smarthome.harness;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.ValueCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app's cookie store, as on a device: one per process, safe to use across threads (the
 * cookie loader writes it on threads of its own while requests read it). Robolectric's own store
 * keeps a plain list and is dropped between tests; named in robolectric.properties.
 */
@Implements(CookieManager.class)
public class ShadowThreadSafeCookieManager {
    private static CookieManager sInstance;

    @Implementation
    protected static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new Store();
        }
        return sInstance;
    }

    /** Robolectric's store with each call that reads or writes it made one at a time. */
    private static final class Store extends RoboCookieManager {
        @Override
        public synchronized void setCookie(String url, String value) {
            super.setCookie(url, value);
        }

        @Override
        public synchronized void setCookie(String url, String value, ValueCallback<Boolean> callback) {
            super.setCookie(url, value, callback);
        }

        @Override
        public synchronized String getCookie(String url) {
            return super.getCookie(url);
        }

        @Override
        public synchronized String getCookie(String url, boolean privateBrowsing) {
            return super.getCookie(url, privateBrowsing);
        }

        @Override
        public synchronized void removeAllCookies(ValueCallback<Boolean> callback) {
            super.removeAllCookies(callback);
        }

        @Override
        public synchronized void removeAllCookie() {
            super.removeAllCookie();
        }

        @Override
        public synchronized void removeSessionCookies(ValueCallback<Boolean> callback) {
            super.removeSessionCookies(callback);
        }

        @Override
        public synchronized void removeSessionCookie() {
            super.removeSessionCookie();
        }

        @Override
        public synchronized void removeExpiredCookie() {
            super.removeExpiredCookie();
        }

        @Override
        public synchronized boolean hasCookies() {
            return super.hasCookies();
        }

        @Override
        public synchronized boolean hasCookies(boolean privateBrowsing) {
            return super.hasCookies(privateBrowsing);
        }
    }
}
