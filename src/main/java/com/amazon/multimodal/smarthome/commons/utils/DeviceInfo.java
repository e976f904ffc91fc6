/*
 * Gathers account, marketplace, device id, device type, OS name and version, app version and build
 * stage into one lazily created, process-wide instance. The constructors fill every field once
 * through private setters, and the getters only return those stored values. As a result, later
 * changes to the account or device are not reflected. setAccount must run before setMarketplaceId,
 * which reads mAccount to look up the PFM customer attribute. Each lookup that can fail falls back
 * to a fixed value or null, and logs the error instead of throwing.
 */
package com.amazon.multimodal.smarthome.commons.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.amazon.client.metrics.nexus.EndpointTypeProvider;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

import java.lang.reflect.Field;

public final class DeviceInfo {
    private static final SHLogger logger =
        new SHLogger(CommonsConstants.LOG_PREFIX, DeviceInfo.class.getSimpleName());

    private final String PFM_ATTRIBUTE_KEY = "PFM";
    private final String UNKNOWN_DEVICE_ID = "unknown";
    private final String UNKNOWN_APP_VERSION = "unknown_app_version";
    private final String DEVICE_TYPE_ATTRIBUTE_KEY = "DeviceType";
    private final String RELEASE_BUILD_TYPE = "release";

    /**
     * Shared by both getInstance overloads; whichever call comes first decides the context and
     * account used for all later callers.
     */
    private static DeviceInfo instance = null;

    private String mAccount;
    private String mMarketplaceId;
    private String mDeviceId;
    private String mDeviceType;
    private String mOSName;
    private String mOSVersion;
    private String mAppVersion;
    private EndpointTypeProvider.EndpointType mStage;

    /**
     * The setters run in this order because setMarketplaceId depends on mAccount being set first.
     */
    private DeviceInfo(Context context, String accountId) {
        setAccount(accountId);
        setAppVersion(context);
        setMarketplaceId(context);
        setDeviceId();
        setOSName();
        setOSVersion();
        setDeviceType(context);
        setEndpointType();
    }

    private DeviceInfo(Context context) {
        // The account comes from MAPAccountManager; if it is null, setMarketplaceId stores a null
        // marketplace id.
        this(context, (new MAPAccountManager(context)).getAccount());
    }

    public static DeviceInfo getInstance(Context context) {
        // Only the first call builds the instance; later calls return it and ignore the passed
        // context.
        if (instance == null) {
            instance = new DeviceInfo(context);
        }

        return instance;
    }

    /**
     * Takes the account id from the caller instead of MAPAccountManager. Once an instance exists,
     * the account id is ignored like the context.
     */
    protected static DeviceInfo getInstance(Context context, String accountId) {
        if (instance == null) {
            instance = new DeviceInfo(context, accountId);
        }

        return instance;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getMarketplaceId() {
        return mMarketplaceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getOSName() {
        return mOSName;
    }

    public String getOSVersion() {
        return mOSVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public EndpointTypeProvider.EndpointType getStage() {
        return mStage;
    }

    /**
     * Wraps the static store lookup in an instance method; setMarketplaceId gets the store through
     * it.
     */
    CustomerAttributeStore getCustomerAttributeStore(Context context) {
        return CustomerAttributeStore.getInstance(context);
    }

    /**
     * Wraps the static data store lookup; setDeviceType reads the device type through it.
     */
    DeviceDataStore getDeviceDataStore(Context context) {
        return DeviceDataStore.getInstance(context);
    }

    private void setAccount(String accountId) {
        mAccount = accountId;
    }

    private void setAppVersion(Context context) {
        try {
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mAppVersion = pInfo.versionName;
            logger.logi("setAppVersion", "VersionName: " + mAppVersion);
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, the version is stored as UNKNOWN_APP_VERSION
            // instead of being left null.
            logger.loge("setAppVersion", "Error getting app version.", e);
            mAppVersion = UNKNOWN_APP_VERSION;
        }
    }

    private void setMarketplaceId(Context context) {
        if (mAccount != null) {
            CustomerAttributeStore customerAttStore = getCustomerAttributeStore(context);
            // Looks up the PFM attribute for the stored account; the resulting bundle is converted
            // to the marketplace id string.
            Bundle bundle = customerAttStore.peekAttribute(mAccount, PFM_ATTRIBUTE_KEY);
            mMarketplaceId = CustomerAttributeStore.getValueOrAttributeDefault(bundle);
        } else {
            logger.loge("setMarketplaceId", "Null account id, setting marketplace id to null");
            mMarketplaceId = null;
        }
    }

    private void setDeviceId() {
        String deviceId = null;

        // From Android O, Build.getSerial is used instead of Build.SERIAL. It throws
        // SecurityException, a RuntimeException, when the phone-state permission is missing, which
        // leads to UNKNOWN_DEVICE_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                deviceId = Build.getSerial();
            } catch (RuntimeException e) {
                logger.loge("setDeviceId", "Exception reading device id", e);
                deviceId = UNKNOWN_DEVICE_ID;
            }
        } else {
            deviceId = Build.SERIAL;
        }

        mDeviceId = deviceId;
    }

    private void setDeviceType(Context context) {
        String deviceType = null;
        try {
            // If the data store throws or is missing, Build.DEVICE is used as the device type.
            deviceType = getDeviceDataStore(context).getValue(DEVICE_TYPE_ATTRIBUTE_KEY);
        } catch (DeviceDataStoreException e) {
            logger.loge("setDeviceType", "Exception reading device type", e);
            deviceType = Build.DEVICE;
        } catch (NullPointerException e) {
            // A missing data store is handled the same way as a DeviceDataStoreException
            logger.loge("setDeviceType", "Exception reading device type", e);
            deviceType = Build.DEVICE;
        }
        mDeviceType = deviceType;
    }

    private void setEndpointType() {
        // The comparison ignores case, so a Build.TYPE of "release" or "RELEASE" gives PROD. Any
        // other value, such as "userdebug" or "eng", gives PREPROD.
        if (RELEASE_BUILD_TYPE.equalsIgnoreCase(Build.TYPE)) {
            mStage = EndpointTypeProvider.EndpointType.PROD;
        } else {
            mStage = EndpointTypeProvider.EndpointType.PREPROD;
        }
    }

    private void setOSName() {
        // The name of the public field at index SDK_INT is used as the OS name. If the index is
        // out of range, the exception is caught and mOSName stays null.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        try {
            mOSName = fields[Build.VERSION.SDK_INT].getName();
        } catch (Exception e) {
            logger.loge("setOSName", "Error reading OS name", e);
        }
    }

    private void setOSVersion() {
        // Stores the incremental build identifier, not the user-visible release number.
        mOSVersion = Build.VERSION.INCREMENTAL;
    }
}
