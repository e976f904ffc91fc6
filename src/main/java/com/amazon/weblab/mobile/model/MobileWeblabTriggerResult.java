package com.amazon.weblab.mobile.model;

/**
 * Outcome of recording a trigger: sent to the service, or kept local because the treatment was
 * locked on the device or may not trigger.
 */
public enum MobileWeblabTriggerResult {
    SUCCESS,
    OVERRIDDEN,
    OVERRIDDEN_LOCALLY
}
