/*
 * Caches directive payload strings on disk by navigation ID through one shared FileCache. An entry
 * counts as valid only while the system default locale equals the locale recorded by the most
 * recent put. getInstance must run first, because its constructor is what creates the static
 * FileCache every other method uses. get returns the payload only when isDirectiveCached agrees.
 * remove and clearCache delete one entry or all of them.
 */
package com.amazon.multimodal.smarthome.gloria.directive.cache;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.cache.FileCache;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.gloria.directive.constants.DirectiveHandlerConstants;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * This class manages the file cache of directive payload.
 * <p>
 * Each directive payload is cached under its navigation ID, together with the locale it was cached in.
 */
public class DirectiveCacheManager {

    private static final SHLogger logger =
            new SHLogger(DirectiveHandlerConstants.LOG_PREFIX, DirectiveCacheManager.class.getSimpleName());
    /**
     * Static but assigned in the private constructor, so it stays null until getInstance has run
     * once and is then shared by the single instance.
     */
    private static FileCache sFileCache;
    private static DirectiveCacheManager sInstance;
    private final String CACHE_ID = "directiveCache";
    private final String CACHE_ATTR_LOCALE = "locale";

    private DirectiveCacheManager(Context context) {
        sFileCache = new FileCache(context, CACHE_ID);
    }

    /**
     * Return a instance of DirectiveCacheManager
     *
     * @param context android context.
     * @return a singleton.
     */
    public static synchronized DirectiveCacheManager getInstance(Context context) {
        // Only the context from the first call is used; later callers get the same instance
        // whatever context they pass.
        if (sInstance == null) {
            sInstance = new DirectiveCacheManager(context);
        }
        return sInstance;
    }

    /**
     * Put directive payload<br>
     * <p>
     * Put the whole directive payload to the cache and record the current locale.
     *
     * @param navigationId directive payload profile
     * @param data         directive payload.
     * @return Returns {@code true} if operation success.
     */
    public boolean put(String navigationId, String data) {
        // The locale is added under one fixed attribute name, with no navigation ID in the call,
        // so the latest put sets the locale that every entry is checked against. Entries cached
        // under another locale are cleared first. Because of the short-circuit &&, the payload is
        // not written when recording the locale fails.
        String currLocaleString = Locale.getDefault().toString();
        if (!currLocaleString.equals(sFileCache.getAttributeValue(CACHE_ATTR_LOCALE, StringUtils.EMPTY))) {
            sFileCache.clear();
        }
        return sFileCache.addAttribute(CACHE_ATTR_LOCALE, currLocaleString) &&
                sFileCache.put(navigationId, data);
    }

    /**
     * Get directive payload
     *
     * @param navigationId directive payload profile
     * @return Returns the entire directive payload string.
     */
    public String get(String navigationId) {
        // Returns an empty string, not null, both for a missing entry and for one cached under
        // another locale.
        return isDirectiveCached(navigationId) ? sFileCache.get(navigationId) : StringUtils.EMPTY;
    }

    /**
     * Check if a directive is cached. A valid cached directive should meet both conditions as below:
     * <ul><li>There cached data.</li>
     * <li>The locale of cache same as current system locale.</li></ul>
     *
     * @param navigationId directive payload profile
     * @return Returns true if there is a valid cached directive.
     */
    public boolean isDirectiveCached(String navigationId) {
        boolean cachedValid = true;
        if (!sFileCache.hasValue(navigationId)) {
            cachedValid = false;
            logger.logi("isDirectiveCached", "No value found for navigation ID: " + navigationId);
        } else {
            String currLocaleString = Locale.getDefault().toString();
            String cachedLocaleString = sFileCache.getAttributeValue(CACHE_ATTR_LOCALE, StringUtils.EMPTY);
            // The strings are compared exactly, so a payload cached under en_US is treated as not
            // cached once the default locale becomes en_GB.
            if (!currLocaleString.equals(cachedLocaleString)) {
                cachedValid = false;
                logger.logi("isDirectiveCached", "Current locale[" + currLocaleString +
                        "] not equals to cache locale [" + cachedLocaleString + "]");
            }
        }
        return cachedValid;
    }

    /**
     * Remove a cache by navigation ID.
     *
     * @param navigationId directive payload profile
     * @return Returns true if remove successfully.
     */
    public boolean remove(String navigationId) {
        // Null, empty or whitespace-only IDs return false without touching the cache.
        if (StringUtils.isNotBlank(navigationId)) {
            return sFileCache.remove(navigationId);
        }
        return false;
    }

    /**
     * Clear all cached data.
     */
    public void clearCache() {
        logger.logi("clearCache", "Clear file cache: " + CACHE_ID);
        sFileCache.clear();
    }

}
