/*
 * Keys and values of a usage directive sent under the action string. Its "name" key holds "Usage",
 * and two further keys carry the type and name of the entity used.
 */
package com.amazon.multimodal.smarthome.presenters.constants;

public class UsageDirectiveConstants {
    private UsageDirectiveConstants() { }

    public static final String DIRECTIVE_ACTION = "com.amazon.gloria.smarthome.Multimodal_Usage";

    public static final String DIRECTIVE_KEY_NAME = "name";

    public static final String DIRECTIVE_VAL_USAGE = "Usage";

    public static final String DIRECTIVE_KEY_ENTITY_TYPE = "entityType";

    public static final String DIRECTIVE_KEY_ENTITY_NAME = "entityName";
}
