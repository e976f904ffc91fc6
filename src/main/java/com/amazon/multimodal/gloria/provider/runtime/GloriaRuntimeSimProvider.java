/*
 * Reads the gloria version from the device context. The payload is fetched through
 * SimClientWrapper for the fixed name and namespace and parsed as JSON. Only a "runtime" object
 * whose integer "version" is 1 supplies a "gloriaVersion" text. Every other shape, and any
 * exception, leaves the default sentinel. The context is held through a WeakReference and fetched
 * again on each call.
 */
package com.amazon.multimodal.gloria.provider.runtime;

import android.content.Context;

import com.amazon.multimodal.gloria.sim.SimClientWrapper;
import com.amazon.multimodal.gloria.utils.Logger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;

public class GloriaRuntimeSimProvider implements GloriaRuntimeProvider {
    private static Logger logger = new Logger("GloriaDirectiveGenerator: ", GloriaRuntimeSimProvider.class.getSimpleName());
    private static final String TAG = GloriaRuntimeSimProvider.class.getSimpleName();

    private WeakReference<Context> mContextRef;
    private SimClientWrapper mSimClientWrapper;

    public GloriaRuntimeSimProvider(Context context){
        mContextRef = new WeakReference<Context>(context);
        mSimClientWrapper = new SimClientWrapper(context);
    }

    /**
     * For test purpose
     * @param context - ApplicationContext
     * @param simClientWrapper - Mock or Sim Client Wrapper
     */
    GloriaRuntimeSimProvider(Context context, SimClientWrapper simClientWrapper){
        mContextRef = new WeakReference<Context>(context);
        mSimClientWrapper = simClientWrapper;
    }

    @Override
    public GloriaRuntime getGloriaRuntime() {
        // Starts as the sentinel, so each branch below that finds nothing usable simply keeps this
        // value.
        String runtimeVersion = GloriaRuntimeConstants.GLORIA_RUNTIME_GLORIA_VERSION_DEFAULT;

        final GloriaRuntime.Builder gloriaRuntimeBuilder = new GloriaRuntime.Builder();

        try {
            final ObjectMapper objectMapper = new ObjectMapper();

            final JsonNode rootNode = objectMapper.readTree(
                    mSimClientWrapper.getDeviceContextPayloadFor(mContextRef.get(),
                            GloriaRuntimeConstants.GLORIA_NAME, GloriaRuntimeConstants.GLORIA_NAMESPACE));

            // Get gloria runtime
            JsonNode runtime = rootNode.get(GloriaRuntimeConstants.TAG_RUNTIME);

            // Client should fallback to backward compatible gloria version if runtime is not found
            if(runtime != null){
                final JsonNode versionOfRuntime = runtime.get(GloriaRuntimeConstants.TAG_VERSION);
                if (versionOfRuntime != null) {
                    if (versionOfRuntime.isInt()) {
                        // Only layout version 1 is understood. Example:
                        // {"runtime":{"version":1,"gloriaVersion":"v"}} yields "v", while version
                        // 2 yields the sentinel.
                        switch (versionOfRuntime.asInt()) {
                            case 1:
                                // A missing gloriaVersion field makes get() return null, and
                                // asText() then throws; the catch below turns that into the
                                // sentinel.
                                runtimeVersion = runtime.get(GloriaRuntimeConstants.TAG_GLORIA_VERSION).asText();
                                break;
                            default:
                                runtimeVersion = GloriaRuntimeConstants.GLORIA_RUNTIME_GLORIA_VERSION_DEFAULT;
                        }
                    } else {
                        logger.logw("getRuntimeVersion", "Version specified in device runtime was not an integer:" + versionOfRuntime);
                        runtimeVersion = GloriaRuntimeConstants.GLORIA_RUNTIME_GLORIA_VERSION_DEFAULT;
                    }
                } else {
                    logger.loge(TAG, "getRuntimeVersion: Gloria Version on device does not support runtime Version");
                }
            }
        } catch (Exception e) {
            logger.loge("getRuntimeVersion", "Exception while parsing runtimeVersion: " + e.getMessage());
            runtimeVersion = GloriaRuntimeConstants.GLORIA_RUNTIME_GLORIA_VERSION_DEFAULT;
        }

        logger.logi("getRuntimeVersion", "runtimeVersion:" + runtimeVersion);

        // Built outside the try block, so the builder's non-blank check applies to whatever text
        // was read.
        return gloriaRuntimeBuilder.withGloriaVersion(runtimeVersion).build();
   }

    /**
     * Fails all the time because the source of truth is device context, not the framework
     * @param gloriaRuntime runtime to be set
     */
    @Override
    public boolean setGloriaRuntime(GloriaRuntime gloriaRuntime) {
        // Always throws, because this class only reads the version from the device context.
        throw new UnsupportedOperationException("Updating gloria runtime is not supported by GloriaRuntimeSimProvider");
    }
}
