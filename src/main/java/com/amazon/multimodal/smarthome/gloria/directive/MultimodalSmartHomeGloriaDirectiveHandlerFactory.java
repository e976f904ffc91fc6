/*
 * init only calls SmartHomeGloriaDirectiveManager.getInstance(), so that instance is obtained when
 * init runs rather than being left to first use.
 */
package com.amazon.multimodal.smarthome.gloria.directive;

/**
 * Class to init smarthome gloria directive
 */
public class MultimodalSmartHomeGloriaDirectiveHandlerFactory {

    /**
     * Initializes all required components for Smart home Gloria Directives Handler
     */
    public static void init() {
        SmartHomeGloriaDirectiveManager.getInstance();
    }
}
