/*
 * Source of a GloriaRuntime that can be read and, where supported, written; setGloriaRuntime
 * reports success as a boolean.
 */
package com.amazon.multimodal.gloria.provider.runtime;

public interface GloriaRuntimeProvider {
    /**
     * get the gloria runtime
     *
     * @return the GloriaRuntime object for capability of device
     */
    GloriaRuntime getGloriaRuntime();

    /**
     * set the gloria runtime
     *
     * @param gloriaRuntime runtime to be set
     */
    boolean setGloriaRuntime(GloriaRuntime gloriaRuntime);
}
