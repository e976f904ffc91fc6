package com.amazon.weblab.mobile.model;

import java.util.Date;

/**
 * <code>TreatmentAssignment</code> contains the information of a
 * treatment(/version) assignment.
 */
public final class TreatmentAssignment implements Cloneable {

    /**
     * The Weblab/experiment name which has given the returned treatment.
     */
    private String mWeblab;

    /**
     * The treatment assigned the first time given the version/selector.
     */
    private String mTreatment;

    /**
     * The weblab version used to decide this treatment.
     */
    private String mVersion;

    /**
     * The time this treatment was calculated.
     */
    private Date mDateModified;

    /**
     * The time when the weblab suggests to refresh this treatment
     * assignment.
     */
    private Date mSuggestedExpiration;

    /**
     * A helper boolean to know if this treatment is the result of a user
     * selection.
     */
    private boolean mLocked = false;

    /**
     * A helper boolean to know if it is correct to trigger this treatment.
     */
    private boolean mCanTrigger = false;

    /**
     * This is always false after construction, and clone does not copy it.
     */
    private boolean mAllocationChanged;

    /**
     * This is stored as given, with no check; 0 is allowed.
     */
    private long mKeepInCacheDateInMillis;

    /**
     * It constructs a <code>TreatmentAssignment</code> based on the information
     * received.
     *
     * @param weblab the weblab name of the experiment which has given this treatment.
     * @param treatment the assigned treatment.
     * @param version the weblab version used to decide this treatment.
     * @param dateModified the time this treatment was calculated.
     * @param suggestedExpiration the suggested expiration time to refresh the treatment.
     * @param canTrigger true if the trigger should be called.
     * @param keepInCacheDateInMillis the keep-in-cache date in milliseconds.
     * @throws IllegalArgumentException if one of the params is invalid.
     */
    public TreatmentAssignment(final String weblab, final String treatment, final String version, final Date dateModified,
            final Date suggestedExpiration, final boolean canTrigger, final long keepInCacheDateInMillis) {
        if (weblab == null || weblab.isEmpty()) {
            throw new IllegalArgumentException("weblab can't be null nor empty");
        }
        if (treatment == null || treatment.isEmpty()) {
            throw new IllegalArgumentException(
                    "treatment can't be null nor empty");
        }
        if (version == null || version.isEmpty()) {
            throw new IllegalArgumentException("version can't be null nor empty");
        }
        if (dateModified == null) {
            throw new IllegalArgumentException("dateModified can't be null");
        }
        if (suggestedExpiration == null) {
            throw new IllegalArgumentException("suggestedExpiration can't be null");
        }
        // Dates are copied in the constructor and in the getters, so callers cannot change the
        // stored timestamps.
        mSuggestedExpiration = (Date) suggestedExpiration.clone();
        mWeblab = weblab;
        mTreatment = treatment;
        mVersion = version;
        mDateModified = (Date) dateModified.clone();
        mCanTrigger = canTrigger;
        // This field is left out of clone, equals and hashCode.
        mAllocationChanged = false;
        mKeepInCacheDateInMillis = keepInCacheDateInMillis;
    }

    /**
     * @param locked locked state
     */
    public void setLocked(final boolean locked) {
        mLocked = locked;
    }

    /**
     * It returns the weblab version used to decide this treatment.
     *
     * @return the weblab version used to decide this treatment.
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * It returns the treatment assigned to a particular user.
     *
     * @return the treatment assigned to a particular user.
     */
    public String getTreatment() {
        return mTreatment;
    }


    /**
     * Get the timestamp of the treatment.
     *
     * @return the time this treatment was calculated.
     */
    public Date getDateModified() {
        return (Date) mDateModified.clone();
    }

    /**
     * Get the timestamp when this treatment (*) should be refreshed
     * from the weblab server.
     * @return the timestamp when this treatment (*) should be refreshed
     * from the weblab server.
     */
    public Date getSuggestedExpiration() {
        return (Date) mSuggestedExpiration.clone();
    }

    /**
     * Returns true if this treatment assignment is the result of a user
     * selection, otherwise false.
     *
     * @return true if this treatment assignment is the result of a user
     * selection, otherwise false.
     */
    public boolean isLocked() {
        return mLocked;
    }

    /**
     * If this treatment can be triggered.
     *
     * @return true the trigger of this treatment can be called.
     */
    public boolean canTrigger() {
        return mCanTrigger;
    }

    public String getWeblabName() {
        return mWeblab;
    }

    public void setAllocationChanged(boolean allocationChanged) {
        this.mAllocationChanged = allocationChanged;
    }

    public boolean isAllocationChanged() {
        return mAllocationChanged;
    }

    public void setKeepInCacheDateInMillis(long keepInCacheDateInMillis) {
        this.mKeepInCacheDateInMillis = keepInCacheDateInMillis;
    }

    public long getKeepInCacheDateInMillis() {
        return mKeepInCacheDateInMillis;
    }

    @Override
    public Object clone() {
        // clone goes through the constructor, so it runs the checks again and copies the dates
        // again. It copies mLocked, but mAllocationChanged is reset to false.
        TreatmentAssignment clone = new TreatmentAssignment(mWeblab, mTreatment, mVersion, mDateModified, mSuggestedExpiration, mCanTrigger, this.mKeepInCacheDateInMillis);
        clone.setLocked(mLocked);
        return clone;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 match the hash values that Boolean.hashCode gives for true and false.
        result = prime * result + (mCanTrigger ? 1231 : 1237);
        result = prime * result
                + ((mDateModified == null) ? 0 : mDateModified.hashCode());
        result = prime * result + (mLocked ? 1231 : 1237);
        result = prime * result
                + ((mTreatment == null) ? 0 : mTreatment.hashCode());
        result = prime * result
                + ((mVersion == null) ? 0 : mVersion.hashCode());
        result = prime * result + ((mWeblab != null ? mWeblab.hashCode() : 0));
        // This only checks whether the cache time is zero or not, so different non-zero times give
        // the same hash. That is still consistent with equals, which compares the exact value.
        result = prime * result + (mKeepInCacheDateInMillis != 0 ? 1472 : 4721);

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean eq = false;
        if (obj instanceof TreatmentAssignment) {
            TreatmentAssignment other = (TreatmentAssignment) obj;

            // equals does not compare mSuggestedExpiration or mAllocationChanged, so assignments
            // that differ only in those are equal. The constructor ensures the fields read here
            // are never null.
            eq = !(other.mCanTrigger != mCanTrigger
                    || !other.mDateModified.equals(mDateModified)
                    || other.mLocked != mLocked
                    || !other.mTreatment.equals(mTreatment)
                    || !other.mVersion.equals(mVersion) || !other.mWeblab.equals(mWeblab)
                    || other.mKeepInCacheDateInMillis != mKeepInCacheDateInMillis);
        } else {
            // When obj is not a TreatmentAssignment, this falls back to identity, which is false
            // for any other type and for null.
            eq = super.equals(obj);
        }

        return eq;
    }

}
