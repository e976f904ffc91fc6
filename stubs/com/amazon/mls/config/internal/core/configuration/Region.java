/*
 * Stand-in for the MLS core library's regions, each served by its own upload endpoint. The name
 * is the form stored in file names.
 */
package com.amazon.mls.config.internal.core.configuration;

import java.util.Locale;

public enum Region {
    NA,
    EU,
    FE;

    /**
     * @throws IllegalArgumentException for a name that is no region
     */
    public static Region getRegionFromString(String region) {
        if (region == null) {
            throw new IllegalArgumentException("region cannot be null");
        }
        return valueOf(region.toUpperCase(Locale.US));
    }
}
