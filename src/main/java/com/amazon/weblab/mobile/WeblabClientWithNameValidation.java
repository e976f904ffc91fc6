/*
 * Keeps one client's weblab treatments: callers register each name with an auto-lock treatment
 * through addWeblab, read it through getWeblab, and refresh all of them through updateAsync, which
 * runs update on the client's executor. The update copies the registered names under the object's
 * lock, asks the service proxy outside it, then merges the answer under the lock and writes every
 * assignment to a JSON file. The constructor reads that file back with load. The two maps are
 * guarded by the object's monitor. The directed id and marketplace id are volatile and may change
 * between updates. Construction stores the application context first, and load runs before the
 * optional first update.
 */
package com.amazon.weblab.mobile;

import android.content.Context;
import android.util.Log;

import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;
import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.service.IServiceProxy;
import com.amazon.weblab.mobile.service.MobileWeblabServiceProxy;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The weblab client. Weblab names are checked before use. Treatments come from the weblab
 * service and are kept in a file of the client's directory, so they outlive the process; a weblab
 * the service never answered for is in control (C). When the service assigns a weblab's auto-lock
 * treatment, the weblab is locked to it: later updates keep it and its triggers stay local.
 */
class WeblabClientWithNameValidation implements IMobileWeblabClient {
    private static final String TAG = "MobileWeblabAndroidClient";
    /**
     * Treatment given to a registered weblab with no assignment yet, that is, before any
     * successful update or after the stored file was dropped as unreadable.
     */
    private static final String CONTROL = "C";
    /**
     * Cap on distinct registered names; registering a name that is already present does not count
     * against it.
     */
    private static final int MAX_WEBLABS = 100;
    /**
     * One to 128 ASCII letters, digits or underscores; matches() needs the whole string to fit, so
     * "a-b" and "" both fail.
     */
    private static final Pattern WEBLAB_NAME = Pattern.compile("[A-Za-z0-9_]{1,128}");

    private final String mIdentifier;
    private final SessionInfo mSessionInfo;
    private final IServiceProxy mProxy;
    private final ExceptionLoggingThreadPoolExecutor mExecutor;
    private final File mStore;
    /**
     * Registered name to its auto-lock treatment, in registration order; it decides which names
     * update asks for and which answers it keeps.
     */
    private final Map<String, String> mAutoLockTreatments = new LinkedHashMap<>();
    /**
     * Latest assignment per weblab, filled by load and replaced by update; it can hold names from
     * the file that are not registered in this process.
     */
    private final Map<String, TreatmentAssignment> mAssignments = new LinkedHashMap<>();
    /**
     * Volatile because the setters write these without the lock and the worker thread reads them
     * in update.
     */
    private volatile String mDirectedId;
    private volatile String mMarketplaceId;

    WeblabClientWithNameValidation(MobileWeblabClientAttributes attributes, MobileWeblabRuntimeConfiguration config,
                                   String sessionId, String marketplaceId, String directedId, Context context) {
        ApplicationContextHolder.setApplicationContext(context);
        mIdentifier = attributes.getIdentifier();
        mSessionInfo = new SessionInfo(sessionId);
        // Goes through the setter so that a null or blank marketplace id makes construction fail
        // with IllegalArgumentException.
        setMarketplaceId(marketplaceId);
        mDirectedId = directedId;
        mProxy = new MobileWeblabServiceProxy(config.getEndpoint(), attributes);
        // The arguments ask for no core thread, at most one thread, 30 seconds of idle time and an
        // unbounded queue, so submitted updates wait their turn instead of being refused.
        mExecutor = new ExceptionLoggingThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), mIdentifier);
        // The file name carries the client identifier, so clients with different identifiers can
        // share one directory and keep separate stores.
        mStore = new File(config.getDirectory(), mIdentifier + ".treatments.json");
        // Loading first means that the first update's merge sees the stored locks and treatments,
        // so it keeps locked weblabs and sets allocationChanged correctly.
        load();
        if (config.isUpdateAtInitEnabled()) {
            updateAsync();
        }
    }

    @Override
    public void setDirectedId(String directedId) {
        mDirectedId = directedId;
    }

    @Override
    public void setMarketplaceId(String marketplaceId) throws IllegalArgumentException {
        // trim() makes a whitespace-only id such as "  " fail like an empty one.
        if (marketplaceId == null || marketplaceId.trim().isEmpty()) {
            throw new IllegalArgumentException("marketplaceId can't be null nor empty");
        }
        mMarketplaceId = marketplaceId;
    }

    @Override
    public synchronized void addWeblab(String weblabName, String autoLockTreatment)
            throws IllegalArgumentException, TooManyRegisteredWeblabsException {
        validateName(weblabName);
        if (autoLockTreatment == null || autoLockTreatment.isEmpty()) {
            throw new IllegalArgumentException("autoLockTreatment can't be null nor empty");
        }
        // An existing name only gets its auto-lock treatment replaced, even at 100 names. A 101st
        // new name throws and leaves the map unchanged. Name and treatment are validated first, so
        // they fail with IllegalArgumentException before the count is checked.
        if (!mAutoLockTreatments.containsKey(weblabName) && mAutoLockTreatments.size() >= MAX_WEBLABS) {
            throw new TooManyRegisteredWeblabsException("At most " + MAX_WEBLABS + " weblabs can be registered");
        }
        mAutoLockTreatments.put(weblabName, autoLockTreatment);
    }

    @Override
    public synchronized IMobileWeblab getWeblab(String weblabName) throws IllegalArgumentException, IllegalStateException {
        validateName(weblabName);
        if (!mAutoLockTreatments.containsKey(weblabName)) {
            throw new IllegalStateException("Weblab " + weblabName + " is not registered");
        }
        // A stored name that is not registered has already thrown above. With no assignment, a
        // control assignment is built with version "default", canTrigger false and keepInCache 0.
        // It is never stored, so each call builds a new one with the current time, and each call
        // returns a new WeblabBase with the current directed id.
        TreatmentAssignment assignment = mAssignments.get(weblabName);
        if (assignment == null) {
            final Date now = new Date();
            assignment = new TreatmentAssignment(weblabName, CONTROL, "default", now, now, false, 0);
        }
        return new WeblabBase(assignment, mSessionInfo, new CustomerInfo(mDirectedId), mExecutor, mProxy, mIdentifier);
    }

    @Override
    public Future<Boolean> updateAsync() throws RejectedExecutionException {
        // The Future is returned at once and yields update's result: false when the service call
        // failed. Submission itself may throw RejectedExecutionException.
        return mExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update();
            }
        });
    }

    private boolean update() {
        final ArrayList<String> names;
        // Copies the names under the lock so that the network call below holds no lock and
        // addWeblab and getWeblab can run meanwhile; names added during the call wait for the next
        // update.
        synchronized (this) {
            names = new ArrayList<>(mAutoLockTreatments.keySet());
        }
        // With nothing registered, no request is sent and the update counts as successful, without
        // logging the success metric.
        if (names.isEmpty()) {
            return true;
        }
        final Map<String, TreatmentAssignment> assignments;
        try {
            // The directed id and marketplace id are read once here, so a change made during the
            // call applies to the next update. On failure, the map and the file stay as they were.
            assignments = mProxy.getTreatments(names, mSessionInfo, new CustomerInfo(mDirectedId), mMarketplaceId);
        } catch (MobileWeblabException e) {
            Log.w(TAG, "Treatment update failed", e);
            MobileWeblabMetricTask.logErrorMetric("WeblabClientUpdateFailure", e.getMessage(), mIdentifier);
            return false;
        }
        synchronized (this) {
            for (Map.Entry<String, TreatmentAssignment> entry : assignments.entrySet()) {
                final TreatmentAssignment current = mAssignments.get(entry.getKey());
                // Answers for names that are not registered are dropped. A current assignment that
                // is locked is kept, and the locked flag is saved, so the treatment holds across
                // later updates and restarts.
                if (!mAutoLockTreatments.containsKey(entry.getKey()) || (current != null && current.isLocked())) {
                    continue;
                }
                final TreatmentAssignment assignment = entry.getValue();
                // True for a first assignment or a different treatment: a stored "C" followed by
                // an answer of "T1" gives true, and "T1" again gives false.
                assignment.setAllocationChanged(current == null
                        || !current.getTreatment().equals(assignment.getTreatment()));
                // Locks when the answer equals the registered auto-lock treatment: with auto-lock
                // "T1", an answer of "T1" locks, and the check above then skips every later answer
                // for that weblab.
                assignment.setLocked(assignment.getTreatment().equals(mAutoLockTreatments.get(entry.getKey())));
                mAssignments.put(entry.getKey(), assignment);
            }
            // Writes all assignments, including those the service did not answer for, while still
            // holding the lock, so the file matches the map at this point.
            save();
        }
        MobileWeblabMetricTask.logMetric("WeblabClientUpdateSuccess", mIdentifier);
        return true;
    }

    private static void validateName(String weblabName) {
        // The null check comes first because Pattern.matcher would throw NullPointerException on
        // null.
        if (weblabName == null || !WEBLAB_NAME.matcher(weblabName).matches()) {
            throw new IllegalArgumentException("Not a valid weblab name: " + weblabName);
        }
    }

    private void load() {
        if (!mStore.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(mStore)) {
            // Expects a JSON array of objects with exactly the keys save writes; a missing key or
            // a wrong type throws JSONException.
            final JSONArray stored = new JSONArray(IOUtils.toString(in, StandardCharsets.UTF_8));
            for (int i = 0; i < stored.length(); i++) {
                final JSONObject item = stored.getJSONObject(i);
                final TreatmentAssignment assignment = new TreatmentAssignment(item.getString("weblab"),
                        item.getString("treatment"), item.getString("version"),
                        new Date(item.getLong("dateModified")), new Date(item.getLong("suggestedExpiration")),
                        item.getBoolean("canTrigger"), item.getLong("keepInCache"));
                assignment.setLocked(item.getBoolean("locked"));
                mAssignments.put(assignment.getWeblabName(), assignment);
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Log.w(TAG, "Dropping unreadable treatments in " + mStore, e);
            // One bad entry drops every entry, including those already read, so all weblabs start
            // in control; the file stays on disk until the next save overwrites it.
            mAssignments.clear();
        }
    }

    private void save() {
        try {
            final JSONArray stored = new JSONArray();
            for (TreatmentAssignment assignment : mAssignments.values()) {
                stored.put(new JSONObject()
                        .put("weblab", assignment.getWeblabName())
                        .put("treatment", assignment.getTreatment())
                        .put("version", assignment.getVersion())
                        .put("dateModified", assignment.getDateModified().getTime())
                        .put("suggestedExpiration", assignment.getSuggestedExpiration().getTime())
                        .put("canTrigger", assignment.canTrigger())
                        .put("keepInCache", assignment.getKeepInCacheDateInMillis())
                        .put("locked", assignment.isLocked()));
            }
            // Creates the directory on the first save. Its result is not checked; a missing
            // directory then shows up as an IOException from the stream below.
            mStore.getParentFile().mkdirs();
            // The stream truncates and rewrites the whole file; a write error is only logged and
            // the assignments in memory stay as they are.
            try (OutputStream out = new FileOutputStream(mStore)) {
                out.write(stored.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Cannot keep treatments in " + mStore, e);
        }
    }
}
