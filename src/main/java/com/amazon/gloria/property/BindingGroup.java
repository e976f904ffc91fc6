/*
 * Records, for a set of properties, whether any of them is bound, so callers can tell when bound
 * data must be present before applying them.
 */
package com.amazon.gloria.property;

import org.json.JSONObject;

public class BindingGroup {
    private boolean mIsDynamic;

    /**
     * Null entries are skipped; if every entry is null (or none are given) there is no group at
     * all.
     */
    public static BindingGroup create(Property... properties) {
        boolean nonNull = false;
        boolean dynamic = false;
        for (Property o : properties) {
            if (o != null) {
                nonNull = true;
                dynamic |= o.isBound();
            }
        }

        return nonNull ? new BindingGroup(dynamic) : null;
    }

    private BindingGroup(boolean dynamic) {
        mIsDynamic = dynamic;
    }

    public boolean ready(JSONObject boundData) {
        // True when a dynamic group has data or a static group has none; for example a group with
        // one bound property is ready only once boundData is non-null.
        return mIsDynamic == (boundData != null);
    }
}
