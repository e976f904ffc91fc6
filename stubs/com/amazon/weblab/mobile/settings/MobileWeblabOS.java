/*
 * Stand-in for the experiment SDK's operating systems a client reports.
 */
package com.amazon.weblab.mobile.settings;

public enum MobileWeblabOS {
    ANDROID,
    FIRE_OS
}
