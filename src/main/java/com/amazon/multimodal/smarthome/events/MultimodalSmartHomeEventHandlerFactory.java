/*
 * Exposes one static call that eagerly creates the event handler manager singleton.
 */
package com.amazon.multimodal.smarthome.events;

public class MultimodalSmartHomeEventHandlerFactory {
    /**
     * Forces creation of the event handler manager singleton.
     */
    public static void init() {
        SmartHomeEventHandlerManager.getInstance();
    }
}
