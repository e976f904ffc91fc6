package com.amazon.client.metrics.nexus;

import java.nio.charset.Charset;

/**
 * Values shared by the nexus event client.
 */
final class Constants {
    static final String TAG = "NexusClient";

    static final Charset UTF8 = Charset.forName("UTF-8");

    private Constants() {
    }
}
