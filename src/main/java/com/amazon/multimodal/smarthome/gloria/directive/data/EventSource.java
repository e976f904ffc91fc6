/*
 * Tags where an event came from, SYSUI or GLORIA; SIPTemplateContext carries it.
 */
package com.amazon.multimodal.smarthome.gloria.directive.data;

public enum EventSource {
    SYSUI,
    GLORIA
}
