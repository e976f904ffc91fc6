/*
 * Returns the cached runtime at once and refreshes the cache in the background. Each
 * getGloriaRuntime call reads from shared preferences, then starts an AsyncTask that asks the sim
 * provider. The new value is written back only if it is not the default sentinel. A change from
 * the sim therefore shows up on the next call, not the current one. This provider is read-only;
 * setGloriaRuntime always throws.
 */
package com.amazon.multimodal.gloria.provider.runtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.amazon.multimodal.gloria.utils.Logger;

/**
 * This class implements a strategy to retrieve the gloria version.
 * The gloria version retrieved from sim might be outdated so this class caches the
 * latest response.
 */
public class GloriaRuntimeRetriever implements GloriaRuntimeProvider{
    /**
     * Static, so the AsyncTask callbacks can log without reaching into instance state.
     */
    private static Logger logger = new Logger("GloriaDirectiveGenerator: ", GloriaRuntimeRetriever.class.getSimpleName());

    private GloriaRuntimeSharedPrefProvider mGloriaRuntimeSharedPrefProvider;
    private GloriaRuntimeSimProvider mGloriaRuntimeSimProvider;

    /**
     * Constructor
     * @param context required for shared pref and sim
     */
    public GloriaRuntimeRetriever(Context context) {
        mGloriaRuntimeSharedPrefProvider = new GloriaRuntimeSharedPrefProvider(context);
        mGloriaRuntimeSimProvider = new GloriaRuntimeSimProvider(context);
    }

    /**
     * Constructor for testing
     */
    GloriaRuntimeRetriever(GloriaRuntimeSharedPrefProvider runtimeSharedPrefProvider,
                           GloriaRuntimeSimProvider runtimeSimProvider) {
        mGloriaRuntimeSharedPrefProvider = runtimeSharedPrefProvider;
        mGloriaRuntimeSimProvider = runtimeSimProvider;
    }

    /**
     * Immediately return the GloriaRuntime from shared pref
     * In the background, get the gloria runtime from sim and update shared pref if necessary
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public GloriaRuntime getGloriaRuntime() {
        // Read before the task starts, so the returned value is never the one the task is about to
        // fetch.
        final GloriaRuntime runtimeSharedPref = mGloriaRuntimeSharedPrefProvider.getGloriaRuntime();
        new AsyncTask<Void, Void, GloriaRuntime>(){
            @Override
            protected GloriaRuntime doInBackground(Void... params) {
                // Runs off the calling thread, because the sim provider's lookup and JSON parsing
                // may take time.
                return mGloriaRuntimeSimProvider.getGloriaRuntime();
            }

            @Override
            protected void onPostExecute(GloriaRuntime gloriaRuntimeResult){
                // Update shared pref if valid result was retrieved from sim
                try {
                    // onPostExecute runs on the thread that owns the AsyncTask callbacks. A
                    // sentinel result means the sim had no usable version, so it must not
                    // overwrite a version cached earlier.
                    if(!GloriaRuntimeConstants.GLORIA_RUNTIME_GLORIA_VERSION_DEFAULT.equals(gloriaRuntimeResult.getGloriaVersion())){
                        // A false return from the commit is only logged; the returned runtime does
                        // not change either way.
                        if(!mGloriaRuntimeSharedPrefProvider.setGloriaRuntime(gloriaRuntimeResult)){
                            logger.logwtf("getGloriaRuntime", "Failed to update gloria runtime in shared pref gloriaVersion: " +
                                    gloriaRuntimeResult.getGloriaVersion());
                        }
                    }
                } catch (Exception e){
                    // Any exception during the update is caught and logged, so a failed refresh
                    // never reaches the caller of getGloriaRuntime.
                    logger.logwtf("getGloriaRuntime", "Failed to update gloria runtime in shared pref gloriaVersion: " +
                            gloriaRuntimeResult.getGloriaVersion() + "Exception: " + e.getMessage());
                }
            }
        }.execute();

        return runtimeSharedPref;
    }

    /**
     * Fails all the time because the source of truth is device context, not the framework
     * @param gloriaRuntime runtime to be set
     */
    @Override
    public boolean setGloriaRuntime(GloriaRuntime gloriaRuntime) {
        // Always throws, because the cache is filled only by the background refresh above.
        throw new UnsupportedOperationException("Updating gloria runtime is not supported by GloriaRuntimeRetriever");
    }
}
