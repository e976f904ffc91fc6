/*
 * Intent action string, extra keys and the usage value for a smart home usage directive.
 */
package com.amazon.multimodal.smarthome.capabilities.constants;

public class UsageDirectiveConstants {

    /** Directive Action for smart home usage */
    public static final String DIRECTIVE_ACTION = "com.amazon.gloria.smarthome.Multimodal_Usage";
    /** name param suggests directive to execute */
    public static final String DIRECTIVE_KEY_NAME = "name";
    /** entityType param */
    public static final String DIRECTIVE_KEY_ENTITY_TYPE = "entityType";
    /** entityName param */
    public static final String DIRECTIVE_KEY_ENTITY_NAME = "entityName";
    /** Directive for usage */
    public static final String DIRECTIVE_VAL_USAGE = "Usage";

    /**
     * Private, so the class only serves as a holder of constants.
     */
    private UsageDirectiveConstants() {}
}
