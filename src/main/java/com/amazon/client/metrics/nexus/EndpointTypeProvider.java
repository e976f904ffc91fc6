package com.amazon.client.metrics.nexus;

import android.os.Build;

/**
 * Tells which stage of the upload service this build sends to: production on release builds,
 * pre-production on all others.
 */
public class EndpointTypeProvider {

    public enum EndpointType { PROD, PREPROD }

    EndpointType getEndpointType() {
        return "user".equals(Build.TYPE) ? EndpointType.PROD : EndpointType.PREPROD;
    }
}
