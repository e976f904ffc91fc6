/*
 * Holds the action string, keys and value used for usage directives; the private constructor keeps
 * the class from being instantiated.
 */
package com.amazon.gloria.constants;

/**
 * Constants for usage directives.
 */
public class UsageDirectiveConstants {

    // Action for usage directive
    public static final String DIRECTIVE_ACTION = "com.amazon.gloria.smarthome.Multimodal_Usage";

    // Value for name key
    public static final String DIRECTIVE_VAL_USAGE = "Usage";

    // Key for entity name
    public static final String DIRECTIVE_KEY_ENTITY_NAME = "entityName";

    // Key for entity type
    public static final String DIRECTIVE_KEY_ENTITY_TYPE = "entityType";

    // Key for name
    public static final String DIRECTIVE_KEY_NAME = "name";

    private UsageDirectiveConstants() {

    }
}
