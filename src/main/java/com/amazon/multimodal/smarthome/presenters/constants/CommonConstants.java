/*
 * Prefix passed to SHLogger so this module's log lines share a tag.
 */
package com.amazon.multimodal.smarthome.presenters.constants;

public class CommonConstants {
    private CommonConstants() { }

    public static final String LOG_PREFIX = "MULTIMODALSMARTHOMEPRESENTERS: ";
}
