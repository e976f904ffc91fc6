/*
 * Stand-in for the experiment SDK's service stages. The address of each stage is a setting: the
 * system property weblab.endpoint.prod or weblab.endpoint.gamma.
 */
package com.amazon.weblab.mobile.settings;

import java.util.Locale;

public enum MobileWeblabServiceEndpoint {
    PROD,
    GAMMA;

    /** @return the address set for this stage, or null */
    public String getUrl() {
        return System.getProperty("weblab.endpoint." + name().toLowerCase(Locale.US));
    }
}
