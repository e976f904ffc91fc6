/*
 * Reads data for the device's current MAPAccountManager account, plus two user values from
 * Settings.Secure. A PFM lookup goes from a public method to a private fetch or peek, then to
 * extractActualOrDefault, which unwraps the returned Bundle. The fetch waits on a MAPFuture from
 * CustomerAttributeStore and can ask for a forced refresh. The peek reads the store at once
 * without waiting. Every account lookup first checks isDeviceRegistered, and each failure path
 * logs and yields null instead of throwing, so callers must expect null.
 */
package com.amazon.multimodal.smarthome.weblab.accounts;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.multimodal.smarthome.weblab.utils.SHLogger;

import java.util.EnumSet;
import java.util.concurrent.ExecutionException;

public class AccountsHelper {
    private static final String KEY_USER_ROLE = "USER_ROLE";
    private static final String KEY_USER_STATE = "USER_STATE";
    private static SHLogger logger = new SHLogger(AccountsHelper.class.getSimpleName());

    /**
     * Blocks the calling thread until the attribute future completes, so it must run off the main
     * thread. With forceRefresh true, the ForceRefresh option is passed to the store. Returns null
     * when no account is registered or the fetch fails.
     */
    public static String getAmazonAccountPFM(Context mContext, boolean forceRefresh) {
        Bundle pfmBundle = getActualAmazonAccountAttribute(mContext,
                "PFM", forceRefresh);
        return extractActualOrDefault(pfmBundle);
    }

    /**
     * Non-blocking counterpart of getAmazonAccountPFM. It returns null when the device has no
     * account or the peek yields no Bundle.
     */
    public static String peekAmazonAccountPFM(Context mContext) {
        Bundle peekBundle = peekAttribute(mContext, "PFM");
        return extractActualOrDefault(peekBundle);
    }

    /**
     * A null Bundle, which every failure path above returns, maps straight to null. Otherwise
     * CustomerAttributeStore.getValueOrAttributeDefault reads the string out of the Bundle.
     */
    private static String extractActualOrDefault(Bundle bundle) {
        return (bundle != null ?
                CustomerAttributeStore.getValueOrAttributeDefault(bundle) :
                null);
    }

    /**
     * Starts the attribute request and hands back the MAPFuture without waiting on it. After
     * logging, it returns null when no account is registered. The ForceRefresh EnumSet is passed
     * only when forceRefresh is true; otherwise the three-argument overload is used.
     */
    private static MAPFuture<Bundle> getAttribute(Context mContext, String key, boolean forceRefresh) {

        MAPFuture<Bundle> getFuture = null;
        CustomerAttributeStore customerAttStore = CustomerAttributeStore.getInstance(mContext);

        MAPAccountManager mapAccountManager = new MAPAccountManager(mContext);

        if (isDeviceRegistered(mContext)) {
            String currentAccount = mapAccountManager.getAccount();
            // calls and returns a MAPFuture
            getFuture = forceRefresh ?
                    customerAttStore.getAttribute(currentAccount,
                            key, null,
                            EnumSet.of(CustomerAttributeStore.GetAttributeOptions.ForceRefresh)) :
                    customerAttStore.getAttribute(currentAccount, key, null);
        } else {
            logger.loge("getAttribute", "Device not registered inside getAttribute");
        }
        return getFuture;
    }

    /**
     * Registration is checked here and again inside getAttribute, and each check calls getAccount
     * separately. The future is checked for null before get() so it is never dereferenced.
     */
    private static Bundle getActualAmazonAccountAttribute(Context mContext, String key,
                                                          boolean forceRefresh) {
        Bundle getBundle = null;

        // this call blocks, so please call it not on the main thread
        if (isDeviceRegistered(mContext)) {
            MAPFuture<Bundle> getFuture = getAttribute(mContext, key, forceRefresh);

            if (getFuture == null) {
                logger.loge("getActualAmazonAccountAttribute", "Future is null while fetching COR/PFM");
            } else {
                try {
                    // Blocks until the store answers. All three caught exception types are only
                    // logged and leave getBundle null, so callers see a failed fetch the same way
                    // as a missing account.
                    getBundle = getFuture.get();
                } catch (MAPCallbackErrorException e) {
                    logger.loge("getActualAmazonAccountAttribute", "Error retrieving COR/PFM value: " + e.toString());
                } catch (InterruptedException e) {
                    logger.loge("getActualAmazonAccountAttribute", "Error retrieving COR/PFM value: " + e.toString());
                } catch (ExecutionException e) {
                    logger.loge("getActualAmazonAccountAttribute", "Error retrieving COR/PFM value: " + e.toString());
                }
            }
        } else {
            logger.loge("getActualAmazonAccountAttribute", "Device not registered when entering getActualAmazonAccountAttribute");
        }

        return getBundle;
    }

    /**
     * Peeks synchronously at the current account's attribute, with no future and no refresh
     * option.
     */
    private static Bundle peekAttribute(Context mContext, String key) {
        CustomerAttributeStore customerAttStore = CustomerAttributeStore.getInstance(mContext);
        Bundle peekBundle = null;
        MAPAccountManager mapAccountManager = new MAPAccountManager(mContext);
        if (isDeviceRegistered(mContext)) {
            String currentAccount = mapAccountManager.getAccount();
            peekBundle = customerAttStore.peekAttribute(currentAccount, key);
        } else {
            logger.loge("peekAttribute", "Device not registered inside peekAttribute");
        }
        return peekBundle;
    }

    /**
     * Unlike the PFM methods, this does no registration check and simply returns getAccount's
     * result. That result is null in the same case where isDeviceRegistered reports false.
     */
    public static String getCustomerID(Context context) {
        MAPAccountManager mapAccountManager = new MAPAccountManager(context);
        return mapAccountManager.getAccount();
    }

    /**
     * Reads the USER_ROLE key from secure settings, giving null when the key is absent.
     */
    public static String getCurrentUserRole(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, KEY_USER_ROLE);
    }

    /**
     * Same lookup as getCurrentUserRole, for the USER_STATE key.
     */
    public static String getCurrentUserState(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, KEY_USER_STATE);
    }

    /**
     * Being registered means only that MAPAccountManager.getAccount returns non-null. A new
     * manager is built on every call, so the answer reflects the account at call time.
     */
    public static boolean isDeviceRegistered(Context context) {
        MAPAccountManager mapAccountManager = new MAPAccountManager(context);
        if (mapAccountManager.getAccount() != null) {
            return true;
        }
        return false;
    }
}
