/*
 * Builds, once per process, the list of country codes this build supports and the subset of them
 * treated as bilingual. The constructor reads the launched and to-be-launched country lists from
 * string resources. It adds the manufacturing locale's country when that country is among the
 * to-be-launched ones, then filters the bilingual candidates against the result. It records a
 * preference flag when few countries are supported. getInstance lazily creates the shared
 * instance, and PFMHelper reads the list, the manufacturing country and the uber default from it.
 */
package com.amazon.alexapfm.accounts;

import android.content.Context;
import android.os.Build;

import com.amazon.alexapfm.R;
import com.amazon.alexapfm.utils.DeviceUtils;
import com.amazon.alexapfm.utils.Logger;
import com.amazon.alexapfm.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This helper class is for fetching Country related information.  This in conjunction with
 * the logic.json should be able to return PFM for a country.
 */
public class CountryHelper {
    private static Logger logger = new Logger(CountryHelper.class.getSimpleName());
    private List<String> mListOfSupportedCountries;
    private Set<String> mSupportedBilingualCountries;
    private Context mContext;
    private final DeviceUtils mDeviceUtils;
    private String mIdmeLanguage;
    private String mIdmeCountry;
    private static volatile CountryHelper mCountryHelperInstance;
    private static final ReentrantLock monitorLock = new ReentrantLock();
    /**
     * Regex form of the '|' separator used in the country resource strings; the pipe is escaped
     * because String.split treats its argument as a regular expression.
     */
    private final String ESCAPED_DELIMITER = "\\|";

    /**
     * Constructor for CountryHelper.
     *
     * @param applicationContext an Context
     */
    CountryHelper(final Context applicationContext, DeviceUtils deviceUtils) {
        logger.methodEntry("CountryHelper");
        mContext = applicationContext;
        mDeviceUtils = deviceUtils;
        mListOfSupportedCountries = new ArrayList<>();

        // Launched and to be launched countries
        String[] launchedCountries = mContext.getString(R.string.launchedCountries).split(ESCAPED_DELIMITER);
        String[] toBeLaunchedCountries = mContext.getString(R.string.toBeLaunchedCountries).split(ESCAPED_DELIMITER);

        for (final String country : launchedCountries) {
            mListOfSupportedCountries.add(country);
        }

        if (Build.TYPE.equals("userdebug")) {
            mListOfSupportedCountries.add("CZ");
        }

        // Add the IDME country as supported if it is one of the to be launched countries.
        String idmeValueArray[] = mDeviceUtils.getSystemProperty("persist.sys.mfg.locale", "en-US").split("-");
        // Any other shape leaves both fields null, so getIdmeMfgCountry returns null and no extra
        // country is added below.
        if (idmeValueArray.length == 2) {
            mIdmeLanguage = idmeValueArray[0];
            mIdmeCountry = idmeValueArray[1];
        } else {
            logger.logwtf("CountryHelper", "IDME locale is not in the correct format 'll_RR' ");
        }
        if (mIdmeCountry != null && Arrays.asList(toBeLaunchedCountries).indexOf(mIdmeCountry) >= 0) {
            logger.logi("CountyHelper", "Country from idmeflag : " + mIdmeCountry);
            mListOfSupportedCountries.add(mIdmeCountry);
        }

        mSupportedBilingualCountries = new HashSet<>();
        String[] potentialBilingualCountries = mContext.getString(R.string.bilingualCountries)
                .split(ESCAPED_DELIMITER);
        if (potentialBilingualCountries != null && potentialBilingualCountries.length > 0) {
            for (String country : potentialBilingualCountries) {
                // A bilingual candidate is kept only if it is already supported, so this has to
                // run after the supported list is complete.
                if (mListOfSupportedCountries.contains(country)) {
                    logger.logd("CountyHelper", "Bilingual country: " + country);
                    mSupportedBilingualCountries.add(country);
                }
            }
        }

        // The flag is set when at most one country is supported, or at most two when one of them
        // is CZ; for example, launched "US" on a userdebug build gives [US, CZ] and sets it. It is
        // only ever written as true here, never cleared.
        if (mListOfSupportedCountries == null
                || (mListOfSupportedCountries.contains("CZ")
                        && (mListOfSupportedCountries.size() <= 2)
                || (mListOfSupportedCountries.size() <= 1))) {
            SharedPreferenceUtils.setSharedPrefBoolean(mContext.getSharedPreferences("CountryHelperPreferences",
                            Context.MODE_PRIVATE), "isOneOrLesserCountrySupported", true);
        }
    }

    public String getUberDefault() {
        return mContext.getString(R.string.uberDefault);
    }

    public String getIdmeMfgCountry() {
        return mIdmeCountry;

    }

    /**
     * Returns the shared instance; the unlocked check skips locking once it exists, and the
     * re-check under the lock keeps two threads from both constructing it. The context passed on
     * later calls is ignored.
     */
    public static CountryHelper getInstance(Context appContext) {
        logger.methodEntry("getInstance");
        if (mCountryHelperInstance ==  null) {
            monitorLock.lock();
            try {
                if (mCountryHelperInstance == null) {
                    mCountryHelperInstance = new CountryHelper(appContext, new DeviceUtils());
                }
            } finally {
                monitorLock.unlock(); //unlock should be done in finally block as exception can be thrown
            }
         }
        return mCountryHelperInstance;
    }

    /**
     * gets the list of supported countries as per this release.
     *
     * @return the list of supported countries.
     */
    public List<String> getListOfSupportedCountries() {
        return mListOfSupportedCountries;
    }
}
