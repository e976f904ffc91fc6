/*
 * Holds either a ready Drawable or a resource id (with optional Resources) and makes a mutable
 * Drawable for a Context on request.
 */
package com.amazon.gloria.property;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class DrawableBuilder {
    private Drawable mDrawable;
    private Resources mResources;
    private int mResourceId;

    public DrawableBuilder(Drawable drawable) {
        mDrawable = drawable;
    }

    public DrawableBuilder(int id) {
        mResourceId = id;
    }

    public DrawableBuilder(Resources res, int id) {
        mResources = res;
        mResourceId = id;
    }

    public int getId() {
        return mResourceId;
    }

    /**
     * The first call for an id loads and remembers the drawable; later calls take the first branch
     * and return fresh copies.
     */
    public Drawable toDrawable(Context context) {
        if (mDrawable != null) {
            // Copying through the constant state and calling mutate() keeps changes to the
            // returned drawable from reaching the stored one or other copies.
            return mDrawable.getConstantState().newDrawable().mutate();
        }

        // An id of zero with no drawable yields null rather than a lookup.
        if (mResourceId == 0) {
            return null;
        }

        if (mResources != null) {
            // Explicit Resources take priority over the context's, and both paths apply the
            // context theme.
            mDrawable = mResources.getDrawable(mResourceId, context.getTheme());
        } else {
            mDrawable = context.getDrawable(mResourceId);
        }

        // This first result is the stored drawable itself, not a copy.
        return mDrawable.mutate();
    }
}
