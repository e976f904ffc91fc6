/*
 * Looks up one device context entry by namespace and name through a ContextClient and returns its
 * payload string. The public constructor builds a ContextClient from the Android context; the
 * package-private one accepts an existing client. getDeviceContextPayloadFor reads the client
 * through getContextClient on each call. It returns an empty string instead of throwing whenever
 * the lookup does not succeed.
 */
package com.amazon.multimodal.gloria.sim;

import amazon.speech.simclient.context.ContextClient;
import amazon.speech.simclient.context.DeviceContext;

import android.content.Context;

import com.amazon.multimodal.gloria.utils.Logger;

public class SimClientWrapper {

    private static Logger logger = new Logger("GloriaDirectiveGenerator: ", SimClientWrapper.class.getSimpleName());
    private ContextClient mContextClient;

    /**
     * Constructor of context client wrapper.
     * @param context android context
     */
    public SimClientWrapper(final Context context) {
        this(new ContextClient(context));
    }

    /**
     * Constructor of context client wrapper in dependency injection.
     * @param deviceContext instance of context client
     */
    SimClientWrapper(final ContextClient deviceContext) {
        // May receive null; getDeviceContextPayloadFor checks for that and logs an error instead
        // of querying.
        mContextClient = deviceContext;
    }

    /**
     * Get instance for context client.
     * @return instance of context client wrapped in this class
     */
    ContextClient getContextClient() {
        return mContextClient;
    }

    /**
     * Get device context payload.
     * @param context android context
     * @param name name of property
     * @param nameSpace name space of target domain
     * @return payload of device context for target domain
     */
    public String getDeviceContextPayloadFor(final Context context, final String name, final String nameSpace) {
        // An empty string is the result for a null client, for no match, and for any exception
        // during the search.
        String propertyValue = "";

        if (getContextClient() != null) {
            try {
                // Each entry is a JSON string parsed into a DeviceContext. The first entry whose
                // namespace and name both match wins, and later duplicates are not examined.
                for (String jsonDeviceContext : getContextClient().getDeviceContext()) {
                    final DeviceContext deviceContext = new DeviceContext(jsonDeviceContext);
                    // The comparison calls equals on the arguments, so a null namespace throws
                    // inside the try, lands in the catch below and gives an empty result.
                    if (nameSpace.equals(deviceContext.getNamespace()) && name.equals(deviceContext.getName())) {
                        logger.logi("getDeviceContextPayloadFor", "DeviceContext found for Name:" + name + " , Namespace:" + nameSpace);
                        propertyValue = deviceContext.getPayload();
                        return propertyValue;
                    }
                }
                logger.logw("getDeviceContextPayloadFor", "Failed to find DeviceContext for NameSpace:" + nameSpace + " , Name: " + name);
            } catch (final Exception e) {
                logger.loge("getDeviceContextPayloadFor", "Error encountered while extracting payload for Namespace: " + nameSpace + " , Name:" + name + " Exception: " + e.getMessage());
            }
        } else {
            logger.loge("getDeviceContextPayloadFor", "Failed to connect with Context Client when extracting information for Name: " + name + " ,Namespace: " + nameSpace);
        }
        return propertyValue;
    }
}
