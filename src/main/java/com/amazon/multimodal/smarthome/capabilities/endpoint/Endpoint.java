/*
 * An immutable holder for an HTTP target, split into a relative uri, a host and a domain.
 * EndpointManager joins the host and the uri into the request address, and uses the domain on its
 * own to load cookies and to read them back.
 */
package com.amazon.multimodal.smarthome.capabilities.endpoint;

/**
 * An endpoint used for network requests via HTTP.
 */
public abstract class Endpoint {
    /**
     * The relative path; it is also what the HTTP callbacks receive to identify the request.
     */
    private final String uri;
    private final String host;
    private final String domain;

    /**
     * Creates a new instance of the Endpoint.
     * @param uri the relative path for the URI
     * @param host the base host address of the path
     * @param domain the domain of the host
     */
    public Endpoint(final String uri, final String host, final String domain) {
        this.uri = uri;
        this.host = host;
        this.domain = domain;
    }

    /**
     * Gets the URI.
     * @return the URI
     */
    public String getUri(){
        return uri;
    }

    /**
     * Gets the host address of the endpoint.
     * @return the host address
     */
    public String getHost(){
        return host;
    }

    /**
     * Gets the domain of the Endpoint.
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }
}
