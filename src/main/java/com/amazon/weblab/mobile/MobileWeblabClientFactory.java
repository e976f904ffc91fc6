/*
 * Creates weblab clients and keeps at most one live client per attribute identifier. Each call
 * validates its inputs, rejects an identifier whose earlier client is still reachable, builds a
 * new attributes object that includes every PlatformWeblabs value, and wraps the result in
 * WeblabClientWithNameValidation. Clients are tracked only through weak references. Once a caller
 * drops a client and it is collected, its identifier can be reused.
 */
package com.amazon.weblab.mobile;

import android.content.Context;

import com.amazon.weblab.mobile.experimental.PlatformWeblabs;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MobileWeblabClientFactory
{
    // This HashMap is used to keep tracks of client objects to assure that there are no duplicates.
    private static HashMap<String, WeakReference<IMobileWeblabClient>> sClients = new HashMap<String, WeakReference<IMobileWeblabClient>>();
    /**
     * <p>Creates a Mobile Weblab Client instance so you can make getTreatment requests.</p>
     * 
     * <p>Also stamps PlatformWeblabs onto the MobileWeblabClientAttributes.</p>
     * 
     * @throws IllegalArgumentException if a weblab client with the same identifier has already been created and is still alive
     * @throws IllegalArgumentException if the applicationContext is null
     * @throws IllegalArgumentException if the clientAttr is null
     * 
     * @param clientAttr contains identifier and name of weblabs to get
     * @param runtimeConfig contains runtime configuration
     * @param sessionId the weblab session id
     * @param marketplaceId the marketplace id
     * @param directedId the user's directed id
     * @param applicationContext The application's context
     * @return a weblab client
     */
    public static synchronized IMobileWeblabClient createMobileWeblabClient(
            MobileWeblabClientAttributes clientAttr, MobileWeblabRuntimeConfiguration runtimeConfig, 
            String sessionId, String marketplaceId, String directedId, Context applicationContext) throws IllegalArgumentException {
        
        // clientAttr must be checked first because the duplicate check below dereferences it.
        if (clientAttr == null) {
            throw new IllegalArgumentException("clientAttr has no registered weblabs");
        }
        // Only a live client blocks reuse: an entry whose weak reference returns null, because its
        // client was collected, lets the identifier be registered again.
        if (sClients.containsKey(clientAttr.getIdentifier()) && sClients.get(clientAttr.getIdentifier()).get() != null) {
            throw new IllegalArgumentException("attr must have a unique identifier");
        }
        
        if (applicationContext == null) {
            throw new IllegalArgumentException("application context cannot be null");
        }

        // The client is built from these new objects rather than the caller's arguments, with
        // every PlatformWeblabs value passed alongside the caller's attributes.
        MobileWeblabClientAttributes clonedAttr = new MobileWeblabClientAttributes(clientAttr, PlatformWeblabs.values());
        MobileWeblabRuntimeConfiguration clonedRuntimeConfig = new MobileWeblabRuntimeConfiguration(runtimeConfig);
        IMobileWeblabClient client = new WeblabClientWithNameValidation(clonedAttr, clonedRuntimeConfig, sessionId, marketplaceId, directedId, applicationContext);
        // The map is keyed by the caller's identifier and holds the client only weakly, so this
        // registry alone never keeps a client alive; a collected client's entry is overwritten
        // here rather than removed.
        sClients.put(clientAttr.getIdentifier(), new WeakReference<IMobileWeblabClient>(client));
        return client;
    }
}
