/*
 * Keeps one process-wide weblab client. On first use it builds the client for the endpoint
 * WeblabConfig picks and initializes MAP. Callers register weblabs with default treatments through
 * addWeblab, push account details with refreshCustomerInfo, wait for updates with updateAsync, and
 * read treatments with getWeblabTreatment. The weblabInitialized flag is static and tracked apart
 * from the instance.
 */
package com.amazon.multimodal.smarthome.weblab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.multimodal.smarthome.weblab.accounts.AccountsHelper;
import com.amazon.multimodal.smarthome.weblab.constants.Marketplace;
import com.amazon.multimodal.smarthome.weblab.utils.SHLogger;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;
import com.amazon.weblab.mobile.IMobileWeblab;
import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.IMobileWeblabTreatmentAndTriggerResult;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabOS;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class WeblabManager {

    /**
     * Directory name given to Context.getDir, which holds the weblab client's state under the
     * app's private storage.
     */
    public static final String WEBLAB_STATE_DIRECTORY = "weblab";
    /**
     * Static, so cleanup does not reset it.
     */
    private static boolean weblabInitialized = false;
    /**
     * Only the application context is stored, which is taken in the constructor.
     */
    @SuppressLint("StaticFieldLeak")
    private static WeblabManager INSTANCE = null;

    private SHLogger logger = new SHLogger(WeblabManager.class.getSimpleName());
    private Context mContext;
    private IMobileWeblabClient mClient;

    /**
     * Seconds that updateAsync waits for the update future.
     */
    final int WEBLAB_UPDATE_TIMEOUT_SECONDS_TINY = 5;

    public boolean isWeblabInitialized() {
        logger.methodEntry("isWeblabInitialized", "Value : " + weblabInitialized);
        return weblabInitialized;
    }

    public void setWeblabInitialized() {
        logger.methodEntry("setWeblabInitialized");
        weblabInitialized = true;
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The context matters only on
     * the first call; later contexts are ignored until cleanup.
     */
    public static synchronized WeblabManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new WeblabManager(context);
        }
        return INSTANCE;
    }

    private WeblabManager(Context context) {
        // Set before createClient, which reads mContext to build the client.
        mContext = context.getApplicationContext();
        mClient = createClient(WeblabConfig.getWeblabEndpoint(Build.TYPE));
        // MAP is initialized with the context the caller passed, not the stored application
        // context.
        MAPInit mapInit = MAPInit.getInstance(context);
        mapInit.initialize();
        logger.logi("WeblabManager", "successfully created Mobile Weblab Client");
    }

    /**
     * This method updates the mobile weblab client with latest customer information.
     */
    public void refreshCustomerInfo() {
        logger.methodEntry("refreshCustomerInfo");
        MAPAccountManager mapAccountManager = new MAPAccountManager(mContext);
        // The directed id and marketplace are set before updateAsync so the update uses them. The
        // returned future is not awaited.
        mClient.setDirectedId(mapAccountManager.getAccount());
        mClient.setMarketplaceId(getMarketplaceId());
        mClient.updateAsync();
    }

    /**
     * Despite its name, this blocks the calling thread for up to 5 seconds. A false result, a
     * timeout, an interruption or an execution failure is logged and swallowed, and callback
     * always runs on the calling thread in the finally block.
     */
    public void updateAsync(Runnable callback) {
        Future<Boolean> updateResult = mClient.updateAsync();
        try {
            boolean weblabUpdateStatus = updateResult.get(WEBLAB_UPDATE_TIMEOUT_SECONDS_TINY, TimeUnit.SECONDS);
            if (!weblabUpdateStatus) {
                logger.loge("updateAsync", "Update failed");
                // Sends a false result into the same catch as real failures.
                throw new Exception();
            }
            logger.logi("updateAsync", "Weblab update successful");
        } catch (Exception e) {
            logger.loge("updateAsync","Failed to sync weblab. Exception : " + e);
            // Fail gracefully here.
        } finally {
            if (callback != null) {
                logger.logi("updateAsync", "Performing callback");
                callback.run();
            } else {
                logger.logi("updateAsync","Callback not registered, ignoring");
            }
        }
    }

    /**
     * Reading the treatment also records a trigger. valueOf accepts only the exact strings T1, T2,
     * T3 or C; any other string throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public WeblabTreatment getWeblabTreatment(String weblabName) {
        IMobileWeblab IMobileWeblab = mClient.getWeblab(weblabName);
        IMobileWeblabTreatmentAndTriggerResult treatmentAndRecordTrigger = IMobileWeblab.getTreatmentAndRecordTrigger();
        String treatmentString = treatmentAndRecordTrigger.getTreatment();
        return WeblabTreatment.valueOf(treatmentString);
    }

    private IMobileWeblabClient createClient(MobileWeblabServiceEndpoint endpoint) {
        logger.methodEntry("createClient");

        File directory = mContext.getDir(WEBLAB_STATE_DIRECTORY, Context.MODE_PRIVATE);
        MobileWeblabRuntimeConfiguration configuration = new MobileWeblabRuntimeConfiguration(directory.getAbsolutePath());
        // The client fetches treatments as soon as it is created.
        configuration.setUpdateAtInitEnabled(true);
        configuration.setEndpoint(endpoint);
        MobileWeblabOS os;
        // Amazon-made devices report FIRE_OS, and all others report ANDROID.
        if (WeblabUtil.isAmazonDevice(Build.MANUFACTURER)) {
            os = MobileWeblabOS.FIRE_OS;
        } else {
            os = MobileWeblabOS.ANDROID;
        }

        int versionCode = WeblabUtil.getApplicationVersionCode(mContext);
        int osVersion = Build.VERSION.SDK_INT;
        logger.logd("getWeblabTreatment", "OS:" + os + " , Application Version:" + String.valueOf(versionCode) + " , OS version:" + Integer.toString(osVersion));

        MobileWeblabClientAttributes attributes =
                new MobileWeblabClientAttributes(WeblabConstants.CLIENT_IDENTIFIER, WeblabConstants.APP_NAME,
                        String.valueOf(WeblabUtil.getApplicationVersionCode(mContext)),
                        os,
                        Integer.toString(Build.VERSION.SDK_INT));

        // The same customer id seeds the session id and is passed to the client itself.
        String customerId = AccountsHelper.getCustomerID(mContext);

        return MobileWeblabClientFactory.createMobileWeblabClient(
                attributes,
                configuration,
                WeblabUtil.generateSessionId(customerId),
                getMarketplaceId(),
                customerId,
                mContext);
    }

    /**
     * Returns the marketplaceId to use for the WeblabClient.
     *
     * @return marketplaceId for the account or the default marketplace.
     */
    String getMarketplaceId() {
        String accountMarketPlaceId = AccountsHelper.peekAmazonAccountPFM(mContext);
        // A null, empty or whitespace-only id, such as "  ", falls back to Marketplace.DEFAULT's
        // id.
        if (StringUtils.isBlank(accountMarketPlaceId)) {
            accountMarketPlaceId = Marketplace.DEFAULT.getId();
        }
        return accountMarketPlaceId;
    }

    public void addWeblab(String weblabName, WeblabTreatment defaulttreatment) {
        logger.logd("addWeblab", "Adding the to MobileWeblabClient. Weblab Experiment Name : " + weblabName + " DefaultTreatment : " + defaulttreatment);
        // The enum's toString is its constant name, for example T1 gives "T1", which is the form
        // getWeblabTreatment parses back.
        mClient.addWeblab(weblabName, defaulttreatment.toString());
    }

    /**
     * The next getInstance builds a new client; weblabInitialized stays as it was.
     */
    void cleanup() {
        INSTANCE = null;
    }
}
