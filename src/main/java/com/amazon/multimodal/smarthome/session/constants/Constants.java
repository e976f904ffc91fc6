/*
 * Log tag prefix shared by the session classes' loggers; not instantiable.
 */
package com.amazon.multimodal.smarthome.session.constants;

public final class Constants {
    private Constants() {
    }
    public static final String LOG_PREFIX = "MultimodalSmartHomeSessionInfo: ";
}
