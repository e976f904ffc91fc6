/*
 * Two navigation values; ListItem writes the chosen constant's name into its JSON.
 */
package com.amazon.multimodal.gloria.listrenderer;

/**
 * Definition for navigation actions
 */
public enum NavigationType {
    GO_BACK,

    NONE
}
