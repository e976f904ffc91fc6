/*
 * Builds metric names for client-side policy outcomes by placing a policy name between a fixed
 * ClientSide prefix and an outcome suffix.
 */
package com.amazon.weblab.mobile;

/**
 * Names used for metrics logged by the weblab mobile client.
 */
public final class MobileWeblabMetricNames {
    
    /**
     * Gets the metric name for reporting the application of a policy.
     * 
     * @param policyName name of the policy
     * @return metric name
     */
    public static String policyApplied(String policyName) {
        // For policy name Foo this returns ClientSideFooPolicyApplied; a null name becomes the
        // text null.
        return "ClientSide" + policyName + "PolicyApplied";
    }
    
    /**
     * Gets the metric name for reporting that the request was denied
     * because of a policy.
     * 
     * @param policyName name of the policy
     * @return metric name
     */
    public static String policyDeniedRequest(String policyName) {
        // Policy name Foo gives ClientSideFooDeniedRequest.
        return "ClientSide" + policyName + "DeniedRequest";
    }
    
    /**
     * Gets the metric name for reporting that the request was allowed to proceed
     * because of a policy.
     * 
     * @param policyName name of the policy
     * @return metric name
     */
    public static String policyAllowRequest(String policyName) {
        // Policy name Foo gives ClientSideFooAllowedRequest.
        return "ClientSide" + policyName + "AllowedRequest";
    }
}
