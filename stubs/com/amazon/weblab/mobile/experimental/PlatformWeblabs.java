/*
 * Stand-in for the experiment SDK's weblabs of the platform, which every client carries; this
 * device's platform runs none.
 */
package com.amazon.weblab.mobile.experimental;

public enum PlatformWeblabs {
}
