/*
 * Defines the contract of a weblab client. Callers set the customer and marketplace identity,
 * register weblabs each with an auto-lock treatment, obtain a per-weblab handle for registered
 * names, and refresh treatments in the background. A name must be added before getWeblab is asked
 * for it. Whether an update succeeded is read from the Boolean future; only a refused scheduling
 * throws directly.
 */
package com.amazon.weblab.mobile;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * All declared exceptions are unchecked, including TooManyRegisteredWeblabsException, which
 * extends IllegalStateException, so callers are not forced to catch them.
 */
public interface IMobileWeblabClient {

    /**
     * Provide a directed id, aka the customer id.
     * 
     * @param directedId The directed id of the customer who is using your application.
     */
    void setDirectedId(String directedId);

    /**
     * Provide a marketplace id.
     * 
     * @param marketplaceId The marketplace via which this user uses your application.
     * @throws IllegalArgumentException if marketplaceId is not valid.
     */
    void setMarketplaceId(String marketplaceId) throws IllegalArgumentException;

    /**
     * Add a weblab to a specific instance of this weblab client.
     * 
     * @param weblabName The weblab name
     * @param autoLockTreatment A treatment
     * @throws IllegalArgumentException if fail to add weblab
     * @throws TooManyRegisteredWeblabsException if too many weblabs are registered.
     */
    void addWeblab(String weblabName, String autoLockTreatment) throws IllegalArgumentException, TooManyRegisteredWeblabsException;

    /**
     * Returns an IMobileWeblab object for the given weblab name.
     * 
     * @param weblabName must be registered
     * @return weblab object
     * @throws IllegalStateException if the weblab can't be provided in the current state
     * @throws IllegalArgumentException if the weblab name is not valid.
     */
    IMobileWeblab getWeblab(String weblabName) throws IllegalArgumentException, IllegalStateException;

    /**
     * <p>Updates the treatments for registered weblabs on a background thread.</p>
     *  
     * @return a Future to determine if updateAsync succeeded or not.
     * @throws RejectedExecutionException if the update task can't be scheduled
     */
    Future<Boolean> updateAsync() throws RejectedExecutionException;
}
