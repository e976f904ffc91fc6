/*
 * Visibility states whose toString() yields the lowercase template value, for example gone for
 * GONE.
 */
package com.amazon.multimodal.gloria.provider;

public enum Visibility {
    VISIBLE("visible"),
    INVISIBLE("invisible"),
    GONE("gone");

    private final String mVisibility;

    Visibility(String visibility){
        mVisibility = visibility;
    }

    @Override
    public String toString(){
        return mVisibility;
    }
}
