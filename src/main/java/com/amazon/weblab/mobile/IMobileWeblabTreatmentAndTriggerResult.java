package com.amazon.weblab.mobile;

/**
 * The treatment of a weblab, handed back while its trigger is recorded in the background.
 */
public interface IMobileWeblabTreatmentAndTriggerResult {
    String getTreatment();
}
