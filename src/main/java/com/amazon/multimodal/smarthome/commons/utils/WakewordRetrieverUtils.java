/*
 * Reads the user's currently selected wake word from a content provider and falls back to a
 * default supplied by the caller. One shared instance keeps the context from the first getInstance
 * call. Each getWakeword call queries the provider's wakeword_model table again and scans the rows
 * for the one whose status marks it selected. Any failure during the query or the scan is logged
 * and swallowed, so the caller gets the default back.
 */
package com.amazon.multimodal.smarthome.commons.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

public class WakewordRetrieverUtils {

    private static final String COLUMN_MODEL_NAME = "model_name";
    private static final String COLUMN_MODEL_STATUS = "model_status";
    private static final String WAKEWORD_MODEL_LOCALE_SPECIFIC_NAME = "model_locale_specific_name";
    /**
     * Value in the model_status column that marks the selected model; rows with any other status
     * are skipped.
     */
    private static final int WAKE_WORD_SELECTED = 1;
    private final Context mAppContext;
    private static WakewordRetrieverUtils sInstance = null;
    private static final SHLogger logger = new SHLogger(
            CommonsConstants.LOG_PREFIX,
            WakewordRetrieverUtils.class.getSimpleName());
    private static final Uri WAKEWORD_CONTENT_URI = Uri.parse(
            "content://amazon.speech.wakewordservice.provider/wakeword_model");
    /**
     * getWakeword looks each of these columns up by name, so their order here does not matter.
     */
    private static final String[] PROJECTION = {
            COLUMN_MODEL_NAME, COLUMN_MODEL_STATUS, WAKEWORD_MODEL_LOCALE_SPECIFIC_NAME
    };

    private WakewordRetrieverUtils(Context context) {
        mAppContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * the first call is kept, and the context argument of every later call is ignored.
     */
    public static synchronized WakewordRetrieverUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WakewordRetrieverUtils(context);
        }
        return sInstance;
    }

    /**
     * Clears the shared instance, so the next getInstance call builds a new one with whatever
     * context it is given.
     */
    void cleanUp() throws Throwable {
        if (sInstance != null) {
            sInstance.finalize();
        }
        sInstance = null;
    }

    /**
     * Get the currently selected wakeword model
     *
     * @param defaultWakeWord default wakeword to be used if query failed
     * @return current user configured wakeword/shortname
     */
    public String getWakeword(String defaultWakeWord) {
        final String tag = "getWakeword";
        logger.methodEntry(tag);
        // Starts as the default, so every failure path returns it unchanged, and so does a scan
        // that finds no selected row.
        String result = defaultWakeWord;
        // Try-with-resources closes the cursor on every exit, including the break below and any
        // exception. A null cursor is skipped by the close.
        try (Cursor cursor = mAppContext.getContentResolver().query(WAKEWORD_CONTENT_URI, PROJECTION, null, null, null)) {
            if (cursor != null) {
                // Rows are read in provider order and the first row with status 1 wins; for
                // example, rows (A,0), (B,1), (C,1) give B.
                while (cursor.moveToNext()) {
                    final String modelName = cursor.getString(
                            cursor.getColumnIndex(WAKEWORD_MODEL_LOCALE_SPECIFIC_NAME));
                    logger.logd(tag, "wakeword identified: " + modelName);
                    final int status = cursor.getInt(cursor.getColumnIndex(COLUMN_MODEL_STATUS));
                    if (status == WAKE_WORD_SELECTED) {
                        result = modelName;
                        break;
                    }
                }
            } else {
                logger.loge(tag, "failed to query wakeword models!");
                // Thrown only so that the catch below logs it; the method still returns the
                // default.
                throw new RuntimeException("failed to query wakeword models");
            }
        } catch (Exception e) {
            // Catches every Exception raised while querying or reading columns, so callers get the
            // default instead of an exception.
            logger.loge(tag, "Failed to get wakeword. Exception: " + e);
        }
        logger.methodExit(tag, "Current wakeword: " + result);
        return result;
    }
}
