/*
 * Builds the number-pad screen model for choosing a food quantity during oven scan-to-cook. It
 * accepts a directive only when the directive's device is a V3 oven and its list token names the
 * number pad template. createModel either builds TemplateProperties from the token or takes them
 * from the caller. createDetailModel then copies the directive's template data and turns the
 * selected recipe's first valid value range into a header unit, a hint, error text and float
 * bounds. The incoming validationState is read before it is overwritten with ACTIVE, so an ERROR
 * state swaps the hint for the range message once and is cleared in the data passed on.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import android.content.Context;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.ScanToCookOptionsNumberPadRendererData;
import com.amazon.multimodal.smarthome.gloria.directive.utils.OvenUtils;
import com.amazon.multimodal.smarthome.oven.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders GloriaModel from {@link SmartHomeDirectiveContext}.
 */
public class ScanToCookOptionsNumberPadRenderer implements GloriaRenderer {
    private static final SHLogger logger = new SHLogger("Oven ",
            ScanToCookOptionsNumberPadRenderer.class.getSimpleName());

    private static final String ORDINAL = "1";

    private RendererHelperInterface rendererHelper;

    /**
     * Header unit for counted food, and the fallback when no unit can be read; upper-cased, it
     * also forms the hint resource name smart_oven_food_uom_hint_ITEMS.
     */
    private static final String ITEMS = "Items";
    /**
     * Prefix of the R.string field names looked up by reflection; the upper-cased unit is appended
     * to it.
     */
    private static final String FOOD_UOM_HINT_PREFIX = "smart_oven_food_uom_hint_";
    /**
     * When this key holds ERROR on arrival, the hint is replaced by the range error text; the key
     * is reset to ACTIVE before the data is handed to the builder.
     */
    private static final String VALIDATION_STATE = "validationState";
    private static final String VALIDATION_STATE_ACTIVE = "ACTIVE";
    private static final String VALIDATION_STATE_ERROR = "ERROR";

    public ScanToCookOptionsNumberPadRenderer(RendererHelperInterface rendererHelper) {
        this.rendererHelper = rendererHelper;
    }

    @Override
    public boolean canRender(final SmartHomeDirectiveContext context) {
        String methodName = "canRender";
        boolean ret = false;
        SmartHomeDevice device = getSmartHomeDeviceFromDirectiveContext(context);
        if (device == null) {
            logger.loge(methodName, "Smart home device not found, cannot render");
        } else if (device.isV3()) {
            logger.logi(methodName, "V3 device");
            TargetType targetType = TargetType.fromApplianceType(ApplianceType.convertToEnum(device.getCurrentApplianceType()));
            logger.logd(methodName, "Entity target type: " + targetType);

            // The template name is extracted here only for logging; the match below extracts it
            // again.
            logger.logi("TemplateName",
                    rendererHelper.extractTemplateFromListToken(context.getToken()));


            if (targetType.equals(TargetType.OVEN)) {
                if ("smarthome_scan_to_cook_options_number_pad_template.json"
                        .equals(rendererHelper.extractTemplateFromListToken(context.getToken()))) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    @Override
    public GloriaModel createModel(final SmartHomeDirectiveContext context) {
        GloriaModel model = null;

        try {
            TemplateProperties templateProperties = new TemplateProperties.Builder(
                    new SmartHomeTemplateName(rendererHelper.extractTemplateFromListToken(context.getToken()), context.getContext()), context.getContext())
                    .withGoBack(false)
                    .build();

            model = createDetailModel(context, templateProperties);

        } catch (Exception e) {
            logger.loge("createModel", "Error while reading resource config file. Failed to build template for Directive.");
        }

        return model;
    }

    public GloriaModel createModel(final SmartHomeDirectiveContext context,
                                   final TemplateProperties templateProperties) {

        return createDetailModel(context, templateProperties);

    }

    /**
     * Any exception in parsing, range lookup or building is logged and returns null, so callers of
     * either createModel must handle a null model.
     */
    public GloriaModel createDetailModel(final SmartHomeDirectiveContext context,
                                         final TemplateProperties templateProperties) {
        logger.methodEntry("createDetailModel");
        GloriaModel model = null;

        try {
            // Reparses the template data into a fresh JSONObject, so the put calls made later
            // change this copy and not the object held by the context.
            JSONObject templateData = new JSONObject(context.getTemplateData().toString());

            //Select the chosen recipe
            JSONObject selectedRecipe = OvenUtils.getInstance().findSelectedRecipe(templateData);

            // Takes the first entry of the selected recipe's
            // payload.foodItem.foodQuantity.validValueRanges; a missing key or an empty array
            // throws, and the whole model becomes null.
            JSONObject validValueRange = getValidValueRange(selectedRecipe);

            String unitOfMeasure = getFoodQuantityUOM(validValueRange);

            getSmartHomeDeviceFromDirectiveContext(context);

            //Get start and end from values
            float min = (float) validValueRange.getJSONObject("minimumValue").getDouble("value");
            // The bounds are narrowed to float for the number pad, while the error text reads the
            // same bounds again as doubles.
            float max = (float) validValueRange.getJSONObject("maximumValue").getDouble("value");

            String hintText = getLocalizedFoodUOMHint(context.getContext(), unitOfMeasure);
            String errorText = getLocalizedErrorMessage(context.getContext(), validValueRange);

            // Must run before addAttributesToJson, which replaces validationState with ACTIVE. For
            // example, an incoming ERROR with a range of 1 to 12 sets the hint to the message
            // built from "1 & 12", while the data passed on says ACTIVE.
            if (templateData.has(VALIDATION_STATE)) {
                if (templateData.getString(VALIDATION_STATE).equals(VALIDATION_STATE_ERROR)) {
                    hintText = errorText;
                }
            }

            addAttributesToJson(templateData);
            ScanToCookOptionsNumberPadRendererData scanToCookOptionsNumberPadRendererData =
                    new ScanToCookOptionsNumberPadRendererData.Builder(context.getListIdentifier(), context.getToken(), ORDINAL)
                            .withTemplateData(templateData.toString())
                            .withHeaderText(unitOfMeasure)
                            .withHintText(hintText)
                            .withErrorText(errorText)
                            .withMin(min)
                            .withMax(max)
                            .build();
            ObjectNode directiveDataObj = scanToCookOptionsNumberPadRendererData.toJson();


            model = new GloriaModel(
                    context.getToken(),
                    context.getToken(),
                    directiveDataObj,
                    1,
                    templateProperties);

        } catch (Exception e) {
            logger.loge("createDetailModel", "Error while reading resource config file. Failed to build template for Directive." + e.toString());
        }

        return model;
    }

    /**
     * Formats the smart_oven_options_error_message string with a single argument, the two bounds
     * joined by " & ". For example, min 1.0 and max 12.0 give "1 & 12". Any failure returns an
     * empty string, which then also becomes the hint in the ERROR case.
     */
    private String getLocalizedErrorMessage(final Context c, JSONObject validValueRange) {
        String methodName = "getLocalizedErrorMessage";
        logger.methodEntry(methodName);
        String localizedMessage = "";

        try {
            //Get start and end from values
            double min = validValueRange.getJSONObject("minimumValue").getDouble("value");
            double max = validValueRange.getJSONObject("maximumValue").getDouble("value");

            localizedMessage = String.format(c.getString(R.string.smart_oven_options_error_message), formatBound(min) + " & " + formatBound(max));
        } catch (Exception e) {
            logger.loge(methodName, "Error while getting localized error message " + e.toString());
        }
        return localizedMessage;
    }

    /**
     * Drops the fraction only for whole numbers: 3.0 equals Math.rint(3.0), so it prints as "3",
     * while 2.5 is not equal to its rint and prints as "2.5".
     */
    private static String formatBound(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * Maps a unit to its hint resource by reflection, so "Items" becomes
     * smart_oven_food_uom_hint_ITEMS. Upper-casing with Locale.US keeps the field names stable
     * under locales with other case rules. A unit with no matching field, or any other failure,
     * falls back to the UNKNOWN hint.
     */
    private String getLocalizedFoodUOMHint(final Context c, String uom) {
        String methodName = "getLocalizedFoodUOMHint";
        logger.methodEntry(methodName);

        String localizedString;

        try {
            //Using reflection to look up the resource
            Field foodUOMResourceField = R.string.class.getDeclaredField(FOOD_UOM_HINT_PREFIX + uom.toUpperCase(Locale.US));
            // The R.string field is static, so the object passed to getInt is ignored.
            int foodUOMResourceId = foodUOMResourceField.getInt(foodUOMResourceField);

            localizedString = c.getString(foodUOMResourceId);
        } catch (Exception e) {
            logger.loge(methodName, "Error while getting localized food UOM string " + e.toString());
            localizedString = c.getString(R.string.smart_oven_food_uom_hint_UNKNOWN);
        }

        return localizedString;
    }

    /**
     * The parameter receives the selected recipe, not the whole template data. The method throws
     * on a missing key or an empty range array instead of returning null.
     */
    private JSONObject getValidValueRange(JSONObject templateData) throws Exception {
        String methodName = "getValidValueRange";
        logger.methodEntry(methodName);
        return templateData.getJSONObject("payload").getJSONObject("foodItem").getJSONObject("foodQuantity").getJSONArray("validValueRanges").getJSONObject(0);
    }

    private String getFoodQuantityUOM(JSONObject validValueRange) {
        String methodName = "getFoodQuantityUOM";
        logger.methodEntry(methodName);

        String uom = "";

        try {
            uom = getFoodQuantityType(validValueRange).equals("FoodCount") ? ITEMS : validValueRange.getJSONObject("minimumValue").getString("unit");
            logger.logi(methodName, uom.equals(ITEMS) ? "The UOM " + uom : "The UOM " + validValueRange.getJSONObject("minimumValue").getString("unit"));
        } catch (Exception e) {
            logger.loge(methodName, "Failed to get UOM.  Using Items. Error is " + e.toString());
            uom = ITEMS;
        }
        return uom;
    }

    private String getFoodQuantityType(JSONObject validValueRange) throws Exception {
        String methodName = "getFoodQuantityType";
        logger.methodEntry(methodName);
        logger.logi(methodName, "The type " + validValueRange.getJSONObject("minimumValue").getString("@type"));
        return validValueRange.getJSONObject("minimumValue").getString("@type");
    }

    /**
     * optionsTemplate names the list template that ScanToCookOptionsRenderer accepts, and
     * validationState is reset to ACTIVE so an incoming ERROR is not carried into the data given
     * to the builder.
     */
    private void addAttributesToJson(JSONObject templateData) throws JSONException {
        String methodName = "addAttributesToJson";
        logger.methodEntry(methodName);
        templateData.put("optionsTemplate", "smarthome_scan_to_cook_options_template.json");
        templateData.put(VALIDATION_STATE, VALIDATION_STATE_ACTIVE);
    }

    /**
     * Accepts either a SmartHomeDevice or a List whose first element is cast to one. Null data, an
     * empty list or any other type yields null. A first element of another class throws
     * ClassCastException, which is caught and also yields null.
     */
    private SmartHomeDevice getSmartHomeDeviceFromDirectiveContext(SmartHomeDirectiveContext context) {
        String methodName = "getSmartHomeDeviceFromDirectiveContext";
        SmartHomeDevice ret = null;
        if (context.getData() == null) {
            logger.loge(methodName, "NULL data passed in context to renderer");
        } else {
            try {
                if (context.getData() instanceof SmartHomeDevice) {
                    ret = (SmartHomeDevice) context.getData();
                } else if (context.getData() instanceof List) {
                    List<BaseSmartHomeEntity> entityList = (List<BaseSmartHomeEntity>) context.getData();
                    if (entityList.size() > 0) {
                        ret = (SmartHomeDevice) entityList.get(0);
                    } else {
                        logger.loge(methodName, "Entity list is empty");
                    }
                } else {
                    logger.loge(methodName, "Unsupported data passed in context to renderer");
                }
            } catch (Exception e) {
                logger.logw(methodName, "Invalid data passed in context to renderer");
            }
        }
        return ret;
    }
}
