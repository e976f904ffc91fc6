/*
 * Fetches cookies for a list of URLs from the identity token service and stores them in the
 * WebView CookieManager, then reports one result through an ICookiesLoadedCallback. loadCookies
 * starts a worker thread that handles the URLs in order and blocks on each cookie request. The
 * first URL that cannot be parsed, or whose request yields no bundle, ends the run with onFailure.
 * Otherwise onSuccess follows the last URL.
 */
package com.amazon.multimodal.smarthome.capabilities.accounts;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * This class is intended as a capability which loads the cookies
 * from the identity module.
 */
public class CookiesLoader {
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ", CookiesLoader.class.getSimpleName());
    private static final CookieManager cookieManager = CookieManager.getInstance();
    private Context mContext = null;
    /**
     * Captured once in the constructor, not when loadCookies runs, so an instance built on the
     * main thread always routes its callbacks to the UI thread.
     */
    private boolean mIsCallerOnMainThread = false;

    /**
     * Records whether the caller is on the main thread.
     * @param context
     */
    public CookiesLoader(Context context) {
        mContext = context;
        setIsCallerOnMainThread();
    }

    private void setIsCallerOnMainThread() {
        mIsCallerOnMainThread = Looper.myLooper() == Looper.getMainLooper();
    }
    private boolean isCallerOnMainThread() {
        return mIsCallerOnMainThread;
    }
    /**
     * loads cookies into its singleton instance of CookieManager
     * @param urlsToLoadCookies
     * @param cookiesLoadedCallback
     */
    public void loadCookies(final String[] urlsToLoadCookies, final ICookiesLoadedCallback cookiesLoadedCallback) {
        // The token request is awaited with a blocking get, so all work runs on this new thread;
        // loadCookies returns at once and results arrive only through the callback.
        Thread separateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadCookiesImpl(urlsToLoadCookies, cookiesLoadedCallback);
            }
        });
        separateThread.start();
    }

    private void loadCookiesImpl(final String[] urlsToLoadCookies, final ICookiesLoadedCallback cookiesLoadedCallback) {
        final Set<String> cookiesLoadingErrors = new HashSet<>();

        for (String stringUrl : urlsToLoadCookies) {
            // Null entries are skipped without failing the run, so an empty or all-null array goes
            // straight to onSuccess with no cookies set.
            if (stringUrl == null) {
                //continue to the next url;
                logger.logi("loadCookiesImpl", "Null url received, continue to next url");
                continue;
            }
            URL url = null;
            try {
                url = new URL(stringUrl);
            } catch (MalformedURLException e) {
                logger.logd("loadCookiesImpl", "Malformed Url" + e);
            }
            if (url == null) {
                logger.logi("loadCookiesImpl", "Exception occurred on forming url for:" + stringUrl);
                cookieOnFailure(cookiesLoadedCallback, "Exception occurred on forming url for:" + stringUrl);
                // Returning stops the later URLs, but cookies already stored for earlier URLs stay
                // in the CookieManager.
                return;
            }
            // Only the host is sent as the cookie domain; scheme, port and path are dropped.
            String domain = url.getHost();
            logger.logi("loadCookiesImpl", "Domain for url:" + stringUrl + " is domain:" + domain);
            TokenManagement tokenManagement = new TokenManagement(mContext);
            MAPAccountManager mapAccountManager = new MAPAccountManager(mContext);
            // Cookies are fetched for the account the account manager currently reports, and both
            // managers are created again for every URL.
            String directedId = mapAccountManager.getAccount();
            // The callback only logs; the cookies are read from the returned future below.
            MAPFuture<Bundle> bundleMAPFuture = tokenManagement.getCookies(directedId, domain, null, new Callback() {
                @Override
                public void onSuccess(final Bundle response) {
                    logger.logd("loadCookiesImpl", "onSuccess Callback");
                }

                @Override
                public void onError(Bundle errorBundle) {
                    logger.logd("loadCookiesImpl", "onError Callback");
                }});

            Bundle synchronousResponse = null;
            try {
                // Blocks the worker thread until the request completes; any of the three
                // exceptions leaves the response null, which fails the run.
                synchronousResponse = bundleMAPFuture.get();
            } catch (MAPCallbackErrorException e) {
                logger.logi("loadCookiesImpl", "MAPCallbackErrorException " + e);
            } catch (InterruptedException e) {
                logger.logi("loadCookiesImpl", "InterruptedException " + e);
            } catch (ExecutionException e) {
                logger.logi("loadCookiesImpl", "ExecutionException " + e);
            }

            if (synchronousResponse == null) {
                logger.logi("loadCookiesImpl", "Exception in getting synchronous bundle from tokenManagement getCookies");
                cookieOnFailure(cookiesLoadedCallback, "Exception in getting synchronous bundle from tokenManagement getCookies for:" + stringUrl);
                return;
            }
            String[] cookies = synchronousResponse.getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
            for (String cookie : cookies) {
                // Each cookie is stored against the full URL string rather than the bare domain.
                cookieManager.setCookie(stringUrl, cookie);
            }
        }
        cookieOnSuccess(cookiesLoadedCallback);
    }

    private void cookieOnSuccess(final ICookiesLoadedCallback cookiesLoadedCallback) {
        // An instance created on the main thread hands the callback to CommonUtils.runOnUIThread;
        // otherwise it runs directly on the worker thread.
        if (isCallerOnMainThread()) {
            CommonUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    cookiesLoadedCallback.onSuccess();
                }
            });
        } else {
            cookiesLoadedCallback.onSuccess();
        }
    }

    private void cookieOnFailure(final ICookiesLoadedCallback cookiesLoadedCallback, final String errorMsg) {
        if (isCallerOnMainThread()) {
            CommonUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    cookiesLoadedCallback.onFailure(errorMsg);
                }
            });
        } else {
            cookiesLoadedCallback.onFailure(errorMsg);
        }
    }
}
