/*
 * The SonarCloud event handler the app registers with SmartHomeEventHandlerManager: it answers a
 * valid SmartCloud Request directive with a SmartCloud Response event, using the whole flow and
 * the default factory methods of SonarCloudEventHandler.
 */
package com.amazon.multimodal.smarthome.events.eventHandlers;

public class SonarCloudResponseEventHandler extends SonarCloudEventHandler {
}
