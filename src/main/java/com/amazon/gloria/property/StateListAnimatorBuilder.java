/*
 * Holds a resource id and turns it into a StateListAnimator for a given Context.
 */
package com.amazon.gloria.property;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;

/**
 * Class for building state list animators
 */
public class StateListAnimatorBuilder {
    private int mId;

    public StateListAnimatorBuilder(int id) {
        mId = id;
    }

    public StateListAnimator get(Context context) {
        // An id of 0 means there is no animator, so this returns null without inflating anything.
        return mId != 0 ? AnimatorInflater.loadStateListAnimator(context, mId) : null;
    }
}
