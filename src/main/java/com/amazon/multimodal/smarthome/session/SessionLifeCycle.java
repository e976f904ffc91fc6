package com.amazon.multimodal.smarthome.session;

/**
 * Session lifecycle state
 */
public enum SessionLifeCycle {
    ACTIVE,
    EXPIRED
}
