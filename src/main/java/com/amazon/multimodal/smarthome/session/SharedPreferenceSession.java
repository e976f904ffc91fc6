/*
 * Persists a single SessionInformation as a JSON string in a private SharedPreferences file and
 * reads it back. updateSessionInformation serializes with Gson and commits synchronously,
 * getSessionInformation parses the stored string, and isSessionActive builds on that read. A
 * missing entry reads back as null and counts as an inactive session. Every failure is logged and
 * rethrown as the unchecked SmartHomeSessionException.
 */
package com.amazon.multimodal.smarthome.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.multimodal.smarthome.session.constants.Constants;
import com.amazon.multimodal.smarthome.session.data.SessionInformation;
import com.amazon.multimodal.smarthome.session.logging.SHLogger;
import com.google.gson.Gson;

public class SharedPreferenceSession implements SmartHomeSession {
    /**
     * Default preferences file name; the two-argument constructor lets callers pick another file.
     */
    private static final String SHARED_PREFERENCE_XML = "session_information";
    /**
     * Single key holding the whole session as JSON, so each update replaces the previous session
     * entirely.
     */
    private static final String SESSION_INFORMATION_TAG = "sessionInformation";
    private final SharedPreferences mSharedPreference;

    private SHLogger logger = new SHLogger(Constants.LOG_PREFIX, SharedPreferenceSession.class.getSimpleName());

    public SharedPreferenceSession(Context context) {
        this(context, SHARED_PREFERENCE_XML);
    }

    /*
     * Constructor to initialize SharePreference.
     */
    public SharedPreferenceSession(Context context, String prefFile) {
        // MODE_PRIVATE keeps the file readable only by this app.
        mSharedPreference = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }

    @Override
    public boolean updateSessionInformation(SessionInformation sessionInformation) throws SmartHomeSessionException {
        try {
            String sessionInfoString = new Gson().toJson(sessionInformation);
            SharedPreferences.Editor prefEditor = mSharedPreference.edit();
            prefEditor.putString(SESSION_INFORMATION_TAG, sessionInfoString);
            // commit writes synchronously and reports whether the write reached storage; the
            // manager uses this result to decide whether to notify listeners.
            return prefEditor.commit();
        } catch (Exception e) {
            logger.loge("updateSessionInformation", "Failed to update session information: " + e.toString());
            throw new SmartHomeSessionException("Failed to update session information: " + e);
        }
    }

    @Override
    public SessionInformation getSessionInformation() throws SmartHomeSessionException {
        try {
            // A missing key yields the empty-string default, which Gson parses to null rather than
            // throwing, so callers must handle a null result.
            String sessionInfoString = mSharedPreference.getString(SESSION_INFORMATION_TAG, "");
            return new Gson().fromJson(sessionInfoString, SessionInformation.class);
        } catch (Exception e) {
            logger.loge("getSessionInformation", "Failed to fetch Session Information: " + e.toString());
            throw new SmartHomeSessionException("Failed to fetch Session Information: " + e);
        }
    }

    @Override
    public void clearSessionInformation() throws SmartHomeSessionException {
        try {
            SharedPreferences.Editor prefEditor = mSharedPreference.edit();
            // clear removes every key in this preferences file, not only the session key.
            prefEditor.clear();
            // apply writes asynchronously, so no success flag is available and later disk errors
            // are not reported here.
            prefEditor.apply();
        } catch (Exception e) {
            logger.loge("clearSessionInformation", "Failed to clear session information: " + e.toString());
            throw new SmartHomeSessionException("Failed to clear session information. " + e);
        }
    }

    @Override
    public boolean isSessionActive() throws SmartHomeSessionException {
        try {
            // A read failure is already logged and wrapped by getSessionInformation; the catch
            // below logs it again and wraps it once more.
            SessionInformation sessionInformation = getSessionInformation();
            boolean isActive = false;
            // No stored session is treated as inactive rather than as an error.
            if (null != sessionInformation) {
                isActive = sessionInformation.isActive();
            } else {
                logger.logw("isSessionActive", "Empty SessionInformation.");
            }
            return isActive;
        } catch (Exception e) {
            logger.loge("isSessionActive", "Failed to fetch Session Information: " + e.toString());
            throw new SmartHomeSessionException("Failed to fetch Session Information: " + e);
        }
    }
}
