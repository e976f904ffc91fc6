package com.amazon.multimodal.smarthome.gloria.directive.hints;

/**
 * General interface for all SmartHome Hint Providers
 */
public interface SmartHomeHintProvider {
}
