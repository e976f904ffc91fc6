/*
 * Gathers the oven feature's string constants in three groups. The first holds JSON template file
 * names for the oven screen and each scan-to-cook step. The second holds metric names and
 * prefixes. The third holds tag strings naming fields such as payload, templateData, listItem and
 * the food quantity range values. There are constants only and no behaviour.
 */
package com.amazon.multimodal.smarthome.gloria.directive.constants;

public class OvenConstants {

    // Templates
    public static final String TEMPLATE_OVEN = "smarthome_oven_template.json";

    /**
     * Scan-to-cook has one template per step: options, number pad, cooking mode, food quantity,
     * confirmation and error.
     */
    public static final String TEMPLATE_SCAN_TO_COOK_OPTIONS = "smarthome_scan_to_cook_options_template.json";

    public static final String TEMPLATE_SCAN_TO_COOK_NUMBER_PAD =
            "smarthome_scan_to_cook_options_number_pad_template.json";

    public static final String TEMPLATE_SCAN_TO_COOK_COOKING_MODE =
            "smarthome_scan_to_cook_options_cooking_mode_template.json";

    public static final String TEMPLATE_SCAN_TO_COOK_FOOD_QUANTITY =
            "smarthome_scan_to_cook_options_food_quantity_template.json";

    public static final String TEMPLATE_SCAN_TO_COOK_CONFIRMATION =
            "smarthome_scan_to_cook_confirmation_template.json";

    public static final String TEMPLATE_SCAN_TO_COOK_ERROR = "smarthome_scan_to_cook_error_template.json";

    // Metrics
    public static final String PACKAGE_PREFIX = "MultimodalSmartHomeOven";

    public static final String METRIC_CATEGORY_OVEN = "Oven";

    public static final String METRIC_CATEGORY_VIEW_DETAIL_ACTION = "ViewDetail";

    public static final String METRIC_SCAN_TO_COOK = "ScanToCook";

    public static final String METRIC_SCAN_TO_COOK_OPTIONS = "ScanToCookOptions";

    public static final String METRIC_SCAN_TO_COOK_OPTIONS_QUANTITY = "ScanToCookOptionsFoodQuantity";

    public static final String METRIC_SCAN_TO_COOK_OPTIONS_MODE = "ScanToCookOptionsCookingMode";

    /**
     * The trailing space keeps text appended directly after the prefix separated from it.
     */
    public static final String LOG_PREFIX = "Oven ";

    // Tags
    public static final String TAG_LIST_TOKEN = "listToken";

    public static final String TAG_COOKING_DIRECTIVE = "cookingDirective";

    public static final String TAG_PAYLOAD = "payload";

    /**
     * The key includes the leading @ character, so any lookup must include it too.
     */
    public static final String TAG_TYPE = "@type";

    public static final String TAG_PRIMARY_TEXT = "primaryText";

    public static final String TAG_SECONDARY_TEXT = "secondaryText";

    public static final String TAG_TEMPLATE_DATA = "templateData";

    public static final String TAG_OPTIONS_TEMPLATE = "optionsTemplate";


    public static final String TAG_COOKING_MODE = "cookingMode";

    /**
     * Unlike the other tags, these three start with an uppercase letter; Java string comparison is
     * case-sensitive, so they must be kept exactly as spelled.
     */
    public static final String TAG_FOOD_COUNT = "FoodCount";

    public static final String TAG_VOLUME = "Volume";

    public static final String TAG_WEIGHT = "Weight";

    public static final String TAG_ID = "id";

    public static final String TAG_DEVICE_ENTITY_ID = "entityId";

    public static final String TAG_LIST_ITEM = "listItem";

    public static final String TAG_RECIPES = "recipes";

    public static final String TAG_FOOD_QUANTITY_TEMPLATE = "foodQuantityTemplate";

    public static final String TAG_COOKING_MODE_TEMPLATE = "cookingModeTemplate";

    public static final String TAG_FOOD_ITEM = "foodItem";

    public static final String TAG_FOOD_QUANTITY = "foodQuantity";

    public static final String TAG_UNIT = "unit";

    public static final String TAG_VALID_VALUE_RANGES = "validValueRanges";

    public static final String TAG_MINIMUM_VALUE = "minimumValue";

    public static final String TAG_MAXIMUM_VALUE = "maximumValue";

    public static final String TAG_VALUE = "value";

    public static final String TAG_CONFIRMATION_TEMPLATE = "confirmationTemplate";

    /**
     * A prefix ending in an underscore; it forms a complete name only after another string is
     * appended to it.
     */
    public static final String COOKING_MODE_RESOURCE_PREFIX = "CookingMode_";

}
