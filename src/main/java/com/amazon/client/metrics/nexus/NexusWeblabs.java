package com.amazon.client.metrics.nexus;

/**
 * The experiments the client takes part in; it runs none at present.
 */
class NexusWeblabs {
}
