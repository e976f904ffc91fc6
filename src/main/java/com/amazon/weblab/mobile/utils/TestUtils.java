package com.amazon.weblab.mobile.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;

public class TestUtils {
	/**
	 * Cached value of the test shared preference.
	 */
	private static volatile Boolean isUnderTestCached = null;

	/**
	 * @return True if this app may be running under test, aka has the test
	 *         shared prefs been set.
	 */
	public static boolean isUnderTest() {
		boolean isUnderTest = false;
		if (isUnderTestCached == null) {
			Context applicationContext = null;
			try {
				// Throws IllegalStateException when no context is held; the catch then returns
				// false without caching, so a later call retries once a context exists.
				applicationContext = ApplicationContextHolder.getApplicationContext();
			}
			catch (IllegalStateException e) {
				// no context, not under test as it's not set anyway.
				return isUnderTest;

			}
			// The preference is read once and cached; changing it later has no effect until the
			// process restarts. Concurrent first calls may each read it, which is harmless.
			isUnderTestCached = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(
					"com.amazon.mobile.weblab.test.isTest", false);
		}
		isUnderTest = isUnderTestCached;
		return isUnderTest;
	}

	/**
	 * Helper to create uniform logging that is easy to pull out of a device
	 */
	public static void logIfUnderTest(String message) {
		// Only the first call reads shared preferences.
		if (isUnderTest()) {
			logDebugForAutomation(message);
		}
	}

	/**
	 * Helper to create uniform logging that is easy to pull out of a device
	 * when testing
	 */
	public static void logDebugForAutomation(String message) {
		Log.d("MobileWeblabAndroidClient", message);
	}
}
