package com.amazon.client.metrics.thirdparty;

/**
 * The channel a metric is sent on: anonymous, or tied to the customer.
 */
public enum Channel {
    ANONYMOUS,
    NON_ANONYMOUS
}
