/*
 * Builds ring file names as v2_<id>_<region>_<count>, the layout that FileRingLoader.tryLoadFile
 * splits back apart. For example, id 17 with count 42 gives v2_17_<region>_42.
 */
package com.amazon.mls.config.internal.sushi.storage;

import com.amazon.mls.config.internal.core.configuration.Region;

import java.util.Locale;

public class FileRingNameFormatter {

    public String getFileName(long currentFileNum, Region region, int eventCount) {
        return String.format(Locale.US, "%s_%d_%s_%d",
                "v2", currentFileNum, region.toString(), eventCount);
    }

}
