package com.amazon.client.metrics.nexus.utils;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Utility class for getting the test app configuration
 */
public class TestUtils {

    private final Context context;

    /**
     * The context is held for the life of this object and read on every preference lookup.
     */
    public TestUtils(Context context) {
        this.context = context;
    }


    /**
     * Determines whether a test source group is configured
     * @return True if a test source group is set in the default shared preferences
     */
    public boolean isUnderTest() {
        // A stored value of any kind, even an empty string, counts as under test; only an absent
        // key returns false.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.amazon.nexus.test.sourcegroup", null) != null;
    }

    /**
     * Retrieve the group of nexus sync producers configured for testing
     * @return The configured source group, or null if none is set
     */
    public String getTestSourceGroup() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("com.amazon.nexus.test.sourcegroup", null);
    }

    /**
     * The minimum period for scheduling a recurring job.
     * Falls back to fifteen minutes on platforms without JobInfo.getMinPeriodMillis().
     */
    public long getJobInfoPeriodMillis() {
        long default_campaign_frequency = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        // JobInfo.getMinPeriodMillis() exists only from API 24, so older devices keep the
        // fifteen-minute constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            default_campaign_frequency = JobInfo.getMinPeriodMillis();
        }

        return default_campaign_frequency;
    }

}
