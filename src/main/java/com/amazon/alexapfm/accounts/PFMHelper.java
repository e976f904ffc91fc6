/*
 * Chooses the PFM to offer a signed-in user during first-party sign-in. The single instance, built
 * by getInstance, loads the raw logic JSON into a StringIndexedMatrix, takes its column headers in
 * reverse order, and initializes MAP. getSupportedPFMForUser reads the account's current PFM
 * through getUserPFM and maps it to a country. It then walks the launched header countries, looks
 * up the matrix cell for that country, and converts the first launched result back to a PFM. The
 * two lookup maps are filled from resources on first use.
 */
package com.amazon.alexapfm.accounts;

import android.content.Context;
import android.os.Bundle;

import com.amazon.alexapfm.R;
import com.amazon.alexapfm.utils.Logger;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to get the PFM for the First Party Sign In Flow, this class has the logic on
 * how to get the PFM for a Given Account.
 */
public class PFMHelper {
    private static Logger logger = new Logger(PFMHelper.class.getSimpleName());
    private static PFMHelper mPFMHelperInstance;
    private List<String> mLaunchedCountries;
    private CountryHelper mCountryHelper;
    private Context mApplicationContext;
    private static Map<String, String> mMapOfCountryToPFM;
    private static Map<String, String> mMapOfPFMToCountry;
    private static String mIdmeCountry;
    private static StringIndexedMatrix mStringIndexedMatrix;
    private List<String> mHeadersOFDataStructure;
    // List of PFMs, used to log a PFM by its index instead of its value
    private List<String> mPFMLoggerProxy;
    private static String mUberDefault;
    private final String ESCAPED_DELIMITER = "\\|";

    /**
     * Constructor for PFMHelper, Initializes the members of the class.
     *
     * @param applicationContext an Context for the accessing the reasource file.
     */
    private PFMHelper(Context applicationContext) {
        logger.methodEntry("PFMHelper");
        mApplicationContext = applicationContext;
        // CountryHelper is obtained first because the uber default and the manufacturing country
        // are copied from it on the next lines.
        mCountryHelper = CountryHelper.getInstance(applicationContext);
        mUberDefault = mCountryHelper.getUberDefault();
        mIdmeCountry = mCountryHelper.getIdmeMfgCountry();
        mMapOfCountryToPFM = new HashMap<String, String>();
        mMapOfPFMToCountry = new HashMap<String, String>();
        JSONObject logicJson = getLogicJson();
        mStringIndexedMatrix = new StringIndexedMatrix(logicJson);
        mHeadersOFDataStructure = mStringIndexedMatrix.getHeaderList();
        // getHeaderList returns the matrix's own list, so this reversal also changes the order the
        // matrix holds; getSupportedPFMForUser tries columns from the last header to the first.
        Collections.reverse(mHeadersOFDataStructure);
        MAPInit mapinit = MAPInit.getInstance(applicationContext);
        mapinit.initialize();
        mPFMLoggerProxy = Arrays.asList(applicationContext.getResources().getStringArray(R.array.list_of_pfm));

    }

    /**
     * Reads the on-device rules that determine which PFM to offer the user
     * from the raw logic resource as a JSON object.
     */
    private JSONObject getLogicJson() {
        // The whole resource is read line by line and joined without separators before parsing;
        // any read or parse failure becomes a RuntimeException, so constructing the helper fails.
        try (InputStream is = mApplicationContext.getResources().openRawResource(R.raw.logic);
             BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
            }
            JSONObject logicJson = new JSONObject(responseStrBuilder.toString());
            return logicJson;
        } catch (JSONException | IOException e) {
            throw new RuntimeException("Exception in reading defaults JSON", e);
        }
    }

    /**
     * Builds the map of country code to PFM from the resources on first use.
     */
    private Map<String, String> getMapOfCountryCodeToPfm() {
        // The map is filled only while it is empty, so an empty resource array makes every call
        // re-read it. Each entry is "key|value"; an entry without a '|' makes the [1] access throw
        // ArrayIndexOutOfBoundsException.
        if (mMapOfCountryToPFM.isEmpty()) {
            mMapOfCountryToPFM = new HashMap<String, String>();
            String[] mapCountryToPFMFromResource = mApplicationContext.getResources()
                    .getStringArray(R.array.country_to_pfm_map);
            for (String s : mapCountryToPFMFromResource) {
                String[] splitMarktUrl = s.split(ESCAPED_DELIMITER);
                mMapOfCountryToPFM.put(splitMarktUrl[0], splitMarktUrl[1]);
            }
        }
        return mMapOfCountryToPFM;
    }

    /**
     * A method to return an instance.
     *
     * @return PFMHelper instance
     */
    public static synchronized PFMHelper getInstance(Context appContext) {
        logger.methodEntry("getInstance");
        if (mPFMHelperInstance ==  null) {
            mPFMHelperInstance = new PFMHelper(appContext);
        }
        return mPFMHelperInstance;
    }

    /**
     * This method returns the PFM which is to be offered to the user for the first party SignIn.
     * The logic to get this PFM is dependent on the user's account defaults and
     * the on device seekouts.
     *
     * @return string PFM the PFM to be set on the user Profile
     */
    public String getSupportedPFMForUser() {
        logger.methodEntry("getSupportedPFMForUser");
        mMapOfCountryToPFM = getMapOfCountryCodeToPfm();
        mMapOfPFMToCountry = getMapOfPFMToCountry();
        String pfmForAccount = getUserPFM();
        // Translates the account's PFM into its country code, which is the row key of the matrix.
        String countryForAccount = mMapOfPFMToCountry.get(pfmForAccount);
        mLaunchedCountries = mCountryHelper.getListOfSupportedCountries();
        // Columns are tried in reversed header order, and only for launched countries. For
        // example, with headers [h, A, B] and both A and B launched, column B is checked first. If
        // the cell for the user's country and B holds a launched country, that country's PFM is
        // returned at once.
        for (final String country : mHeadersOFDataStructure) {
            if (!mLaunchedCountries.contains(country)) {
                continue;
            }
            String pfmValueFromDS = mStringIndexedMatrix.getValue(countryForAccount, country);
            if (mLaunchedCountries.contains(pfmValueFromDS)) {
                return mMapOfCountryToPFM.get(pfmValueFromDS);
            }
        }
        // When no launched column yields a launched country, the result is the PFM mapped to the
        // uber default country.
        return mMapOfCountryToPFM.get(mUberDefault);
    }

    private Map<String, String> getMapOfPFMToCountry() {
        logger.methodEntry("getMapOfPFMToCountry");
        // Uses the same lazy "key|value" parsing as the country-to-PFM map, but keyed by PFM.
        if (mMapOfPFMToCountry.isEmpty()) {
            String[] mapPFMToCountryFromResource = mApplicationContext.getResources()
                    .getStringArray(R.array.pfm_to_country_map);
            for (String s : mapPFMToCountryFromResource) {
                String[] splitMarktUrl = s.split(ESCAPED_DELIMITER);
                mMapOfPFMToCountry.put(splitMarktUrl[0], splitMarktUrl[1]);
            }
        }
        return mMapOfPFMToCountry;
    }

    /**
     * method to get the PFM Already set against an account
     * @return PFM string.
     */
    public synchronized String getUserPFM() {
        logger.methodEntry("getUserPFM");
        // Looks up the PFM attribute for the current account's directed ID in
        // CustomerAttributeStore and reduces the returned bundle to a string.
        MAPAccountManager mMapAccountManager = new MAPAccountManager(mApplicationContext);
        String directedId = mMapAccountManager.getAccount();
        final Bundle bundle = CustomerAttributeStore.getInstance(mApplicationContext)
                .peekAttribute(directedId, "PFM");
        final String userPFMToReturn = CustomerAttributeStore.getValueOrAttributeDefault(bundle);
        // Only the PFM's index in list_of_pfm is logged, or -1 if it is absent, so this line never
        // writes the raw value.
        logger.logd("getUserPFM", "userPFMToReturn::" + mPFMLoggerProxy.indexOf(userPFMToReturn));
        return userPFMToReturn;
    }

}
