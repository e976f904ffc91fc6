package com.amazon.alexa.timeoutclient.utils;

/**
 * Why a client resets its timeout. Touch and key interactions also ask Alexa to stop speaking.
 */
public enum TimeoutResetReason {
    GENERAL,
    TOUCH_INTERACTION,
    KEYCODE_INTERACTION
}
