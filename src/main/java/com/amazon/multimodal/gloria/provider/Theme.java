/*
 * Three themes whose toString() yields the template value, for example FluidDark for DARK, not the
 * constant name.
 */
package com.amazon.multimodal.gloria.provider;

public enum Theme {
    BACKGROUND("FluidBackground"),
    LIGHT("FluidLight"),
    DARK("FluidDark");

    private final String mTheme;

    Theme(String theme){
        mTheme = theme;
    }

    @Override
    public String toString(){
        return mTheme;
    }
}
