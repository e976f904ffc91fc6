/*
 * An Endpoint whose host and domain are resolved through SHFESUtils from the app context's PFM.
 * Passing plain strings to the other constructor skips that resolution.
 */
package com.amazon.multimodal.smarthome.capabilities.endpoint;

import android.content.Context;

import com.amazon.alexapfm.utils.SHFESUtils;

public final class SHFESEndpoint extends Endpoint {

    /**
     * Creates a new instance of the SHFESEndpoint given the endpoint URI and Android application's context.
     * Targets SHFES platform specific attributes given the PFM.
     * @param uri
     * @param appContext
     */
    public SHFESEndpoint(final String uri, final Context appContext) {
        // The PFM is looked up twice, once for each resolved value.
        this(uri,
                SHFESUtils.getSHFESEndpointURL(SHFESUtils.getPFM(appContext), appContext),
                SHFESUtils.getSHFESDomain(SHFESUtils.getPFM(appContext), appContext));
    }

    public SHFESEndpoint(final String uri, final String host, final String domain) {
        super(uri, host, domain);
    }
}
