/*
 * Holds the single discovery timeout policy, built once from a timeout value of 60 and zero flags;
 * the private constructor prevents instances.
 */
package com.amazon.multimodal.smarthome.presenters.discovery;

import com.amazon.knight.ecs.TimeoutPolicy;

public class SmartHomeTimeoutPolicy extends TimeoutPolicy {
    private static final int DISCOVERY_TIMEOUT = 60;
    private static final int DISCOVERY_FLAGS = 0;

    public static final TimeoutPolicy DISCOVERY_TIMEOUT_POLICY = new Builder()
            .setTimeout(DISCOVERY_TIMEOUT)
            .setFlags(DISCOVERY_FLAGS)
            .build();

    private SmartHomeTimeoutPolicy() {
    }
}
