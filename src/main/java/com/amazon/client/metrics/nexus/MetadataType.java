package com.amazon.client.metrics.nexus;

/**
 * How an event relates to the customer, stored with each event.
 */
public enum MetadataType {
    ANONYMOUS,
    CUSTOMER_LINKABLE
}
