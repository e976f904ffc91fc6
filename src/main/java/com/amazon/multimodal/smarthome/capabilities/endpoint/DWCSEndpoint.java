/*
 * An Endpoint whose host and domain come from DWCSUtils, based on the PFM of the app context. The
 * three-string constructor skips that lookup.
 */
package com.amazon.multimodal.smarthome.capabilities.endpoint;

import android.content.Context;

import com.amazon.alexapfm.utils.DWCSUtils;

/**
 * Endpoint used for DWCS requests.
 */
public final class DWCSEndpoint extends Endpoint {

    /**
     * Creates a new instance of the DWCSEndpoint given the endpoint/URI and
     * Android application's context. Targets DWCS platform specific attributes given the PFM.
     * @param uri
     * @param appContext
     */
    public DWCSEndpoint(final String uri, final Context appContext) {
        // getPFM runs once for the host and once for the domain.
        this(uri,
                DWCSUtils.getDWCSEndpointURL(DWCSUtils.getPFM(appContext), appContext),
                DWCSUtils.getDWCSDomain(DWCSUtils.getPFM(appContext), appContext));
    }

    public DWCSEndpoint(final String uri, final String host, final String domain) {
        super(uri, host, domain);
    }
}
