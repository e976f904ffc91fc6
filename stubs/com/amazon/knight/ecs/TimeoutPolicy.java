/*
 * Stand-in for the device timeout service's policy (outside code): how long a screen may stay
 * without interaction, and its flags.
 */
package com.amazon.knight.ecs;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeoutPolicy implements Parcelable {
    public static final TimeoutPolicy DEFAULT = new TimeoutPolicy(30, false);

    private int mTimeoutSeconds;
    private int mFlags;

    protected TimeoutPolicy() {
    }

    /** @param flag sets flag bit 1 */
    public TimeoutPolicy(int timeoutSeconds, boolean flag) {
        mTimeoutSeconds = timeoutSeconds;
        mFlags = flag ? 1 : 0;
    }

    public int getTimeoutSeconds() {
        return mTimeoutSeconds;
    }

    @Override
    public String toString() {
        return "TimeoutPolicy[" + mTimeoutSeconds + "s flags=" + mFlags + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTimeoutSeconds);
        dest.writeInt(mFlags);
    }

    public static final Creator<TimeoutPolicy> CREATOR = new Creator<TimeoutPolicy>() {
        @Override
        public TimeoutPolicy createFromParcel(Parcel in) {
            return new Builder().setTimeout(in.readInt()).setFlags(in.readInt()).build();
        }

        @Override
        public TimeoutPolicy[] newArray(int size) {
            return new TimeoutPolicy[size];
        }
    };

    public static class Builder {
        private final TimeoutPolicy mPolicy = new TimeoutPolicy();

        public Builder setTimeout(int timeoutSeconds) {
            mPolicy.mTimeoutSeconds = timeoutSeconds;
            return this;
        }

        public Builder setFlags(int flags) {
            mPolicy.mFlags = flags;
            return this;
        }

        public TimeoutPolicy build() {
            TimeoutPolicy policy = new TimeoutPolicy();
            policy.mTimeoutSeconds = mPolicy.mTimeoutSeconds;
            policy.mFlags = mPolicy.mFlags;
            return policy;
        }
    }
}
