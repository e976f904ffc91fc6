/*
 * Decides whether a smart home directive targets a V3 oven showing the scan to cook confirmation
 * template, and if so turns the directive's template data into a GloriaModel for that screen.
 * canRender takes the device from the context data, then checks its version, its appliance type
 * and the template named in the list token. createModel builds template properties with go-back
 * disabled and hands off to createDetailModel. That method parses the template data and fills in a
 * cooking directive from the first recipe when none is present. It resolves optional localized
 * error strings by reflection and collects everything into a ScanToCookRendererData, whose JSON
 * becomes the model; if parsing fails, a reduced data object carrying a generic error title is
 * used instead.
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
import com.amazon.multimodal.smarthome.commons.utils.WakewordRetrieverUtils;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeColors;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.ScanToCookRendererData;
import com.amazon.multimodal.smarthome.gloria.directive.utils.OvenUtils;
import com.amazon.multimodal.smarthome.oven.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan To Cook Directive Data with GloriaModel of SmartHome Template.
 */
public class ScanToCookRenderer implements GloriaRenderer {
    /**
     * Joined with the payload's errorName to find a string resource by field name in R.string;
     * e.g. an errorName of X looks up the fields SmartOvenMessage_Title_X and
     * SmartOvenMessage_Body_X.
     */
    private static final String ERROR_BODY_RESOURCE_PREFIX = "SmartOvenMessage_Body_";
    private static final String ERROR_TITLE_RESOURCE_PREFIX = "SmartOvenMessage_Title_";
    /**
     * Ordinal handed to both data builders in createDetailModel, the full one and the fallback
     * one.
     */
    private static final String ORDINAL = "1";
    private static final SHLogger logger = new SHLogger("Oven ", ScanToCookRenderer
            .class.getSimpleName());

    /**
     * JSON keys that are either read from the directive's template data or written into the
     * fallback cooking directive built by createDirectiveFromRecipes.
     */
    private static final String TAG_HEADER = "header";
    private static final String TAG_NAMESPACE = "namespace";
    private static final String TAG_NAME = "name";
    private static final String TAG_PAYLOAD_VERSION = "payloadVersion";
    private static final String TAG_ENDPOINT = "endpoint";
    private static final String TAG_ENDPOINT_ID = "endpointId";
    private static final String TAG_PAYLOAD = "payload";
    private static final String TAG_RECIPES = "recipes";
    private static final String TAG_COOKING_DIRECTIVE = "cookingDirective";
    private static final String TAG_FOOD_NAME = "foodName";
    private static final String TAG_FOOD_QUANTITY = "foodQuantity";
    private static final String TAG_VALUE_RANGE = "validValueRanges";
    private static final String TAG_MIN_VALUE = "minimumValue";
    private static final String TAG_LIST_ITEM = "listItem";
    private static final String TAG_ENTITY_ID = "entityId";
    private static final String TAG_FOOD_ITEM = "foodItem";
    /**
     * Header values written into the fallback directive that createDirectiveFromRecipes builds
     * from a recipe.
     */
    private static final String COOKING_NAMESPACE = "Alexa.Cooking.PresetController";
    private static final String COOKING_NAME = "CookByPreset";
    private static final String TAG_PRESET_NAME = "presetName";
    private static final String TAG_COOKING_MODE = "cookingMode";
    private static final String COOKING_MODE_RESOURCE_PREFIX = "CookingMode_";
    private static final String TAG_ERROR_NAME = "errorName";

    /**
     * Used by canRender to pull the template file name out of the directive's list token.
     */
    private RendererHelperInterface rendererHelper;

    /**
     * constructor method.
     *
     * @param rendererHelper RendererHelperInterface
     */
    public ScanToCookRenderer(RendererHelperInterface rendererHelper) {
        this.rendererHelper = rendererHelper;
    }

    /**
     * Returns true only when a device can be found in the context data, it is V3, its current
     * appliance type maps to the OVEN target type, and the list token names the scan to cook
     * confirmation template; every other case returns false.
     */
    @Override
    public boolean canRender(SmartHomeDirectiveContext context) {
        final String methodName = "canRender";
        SmartHomeDevice shd = getSmartHomeDeviceFromDirectiveContext(context);

        if (null == shd) {
            logger.loge(methodName, "Smart home device not found, cannot render");
            return false;
        }

        // Only V3 ovens whose list token points at the scan to cook confirmation
        // template are rendered here
        if (shd.isV3()) {
            logger.logi(methodName, "V3 device");
            // Maps the raw appliance type string through the ApplianceType enum to a TargetType,
            // so that only ovens pass the next check.
            TargetType targetType = TargetType.fromApplianceType(ApplianceType.convertToEnum(shd.getCurrentApplianceType()));
            logger.logd(methodName, "Entity target type: " + targetType);
            if (targetType.equals(TargetType.OVEN)) {
                // Calling equals on the constant means a null template name extracted from the
                // token simply gives false.
                if ("smarthome_scan_to_cook_confirmation_template.json"
                        .equals(rendererHelper.extractTemplateFromListToken(context.getToken()))) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Builds template properties for the confirmation template with go-back disabled, then
     * delegates to createDetailModel. If reading the template's resource config throws
     * IOException, the error is logged and null is returned, just as when createDetailModel finds
     * no template data.
     */
    @Override
    public GloriaModel createModel(SmartHomeDirectiveContext context) {

        TemplateProperties templateProperties;
        GloriaModel gloriaModel = null;

        try {
            templateProperties = new TemplateProperties.Builder(new SmartHomeTemplateName(
                    "smarthome_scan_to_cook_confirmation_template.json",
                    context.getContext()), context.getContext()).
                    withGoBack(false).
                    build();
            gloriaModel = createDetailModel(context, templateProperties);
        } catch (IOException e) {
            logger.loge("createModel",
                    "Error while reading resource config file. Failed to build template for " +
                            "Directive.");
        }
        return gloriaModel;
    }

    /**
     * Builds the model with the given template properties instead of the default ones.
     *
     * @param context            the model provider context
     * @param templateProperties template properties to use
     * @return the gloriaModel
     */
    public GloriaModel createModel(SmartHomeDirectiveContext context, TemplateProperties
            templateProperties) {
        // Follows the same path as the one-argument createModel, but with no IOException handling,
        // since no template file is read here.
        return createDetailModel(context, templateProperties);
    }

    /**
     * Returns null only when the context has no template data. Otherwise any exception while
     * parsing produces the fallback data object, so a model is still built and returned.
     */
    private GloriaModel createDetailModel(SmartHomeDirectiveContext directiveContext,
                                          TemplateProperties templateProperties) {

        getSmartHomeDeviceFromDirectiveContext(directiveContext);
        ScanToCookRendererData data = null;
        JSONObject jsonObject = null;
        Context androidContext = directiveContext.getContext();

        if (null != directiveContext.getTemplateData()) {
            try {
                // Round-trips the template data through its string form into an org.json
                // JSONObject; a missing listItem or entityId throws and leads to the fallback data
                // in the catch block.
                jsonObject = new JSONObject(directiveContext.getTemplateData().toString());
                String entityId = jsonObject.getJSONObject(TAG_LIST_ITEM).getString
                        (TAG_ENTITY_ID);

                //fallback solution
                if (!jsonObject.has(TAG_COOKING_DIRECTIVE)) {
                    // If createDirectiveFromRecipes fails it returns null, and put with a null
                    // value leaves no cookingDirective key. The later
                    // getJSONObject(cookingDirective) call then throws, sending control to the
                    // catch block.
                    jsonObject.put(TAG_COOKING_DIRECTIVE, createDirectiveFromRecipes(
                            jsonObject.getJSONArray(TAG_RECIPES), entityId));
                }

                // These stay empty strings for the title and body when the payload carries no
                // errorName.
                String errorTitleId = "";
                String errorBodyId = "";

                String errorName = jsonObject.optString(
                        TAG_ERROR_NAME);
                if (!errorName.isEmpty()) {

                    // An errorName with no matching title or body field in R.string throws
                    // NoSuchFieldException, which the outer catch turns into the generic-error
                    // fallback.
                    Field errorTitleField = R.string.class
                            .getDeclaredField(ERROR_TITLE_RESOURCE_PREFIX + errorName);
                    Field errorBodyField = R.string.class
                            .getDeclaredField(ERROR_BODY_RESOURCE_PREFIX + errorName);

                    int titleId = errorTitleField.getInt(errorTitleField);
                    int errorId = errorBodyField.getInt(errorBodyField);
                    // Each error string is a format pattern whose placeholder is filled with the
                    // wakeword returned by the retriever, which is given the default wakeword
                    // resource.
                    String wakeword = androidContext.getString(R.string.wakeword_default);
                    errorTitleId = String.format(androidContext.getString(titleId),
                            WakewordRetrieverUtils.getInstance(androidContext).getWakeword(wakeword));

                    errorBodyId = String.format(androidContext.getString(errorId),
                            WakewordRetrieverUtils.getInstance(androidContext).getWakeword(wakeword));


                }

                // Both food name and cooking mode come from cookingDirective.payload, whether that
                // directive arrived in the payload or was synthesized above.
                String foodName = jsonObject.getJSONObject(TAG_COOKING_DIRECTIVE).getJSONObject
                        (TAG_PAYLOAD).getJSONObject(TAG_FOOD_ITEM).getString(TAG_FOOD_NAME);
                String cookingmode = jsonObject.getJSONObject(TAG_COOKING_DIRECTIVE)
                        .getJSONObject(TAG_PAYLOAD)
                        .getString(TAG_COOKING_MODE);

                // Full data: parsed directive, recipes, entity id, food name, localized cooking
                // mode text, step texts and instructions, button labels, color, both template
                // names and the error strings. The recipes array is required here even when
                // cookingDirective was supplied, so its absence throws into the fallback.
                data = new ScanToCookRendererData
                        .Builder(directiveContext.getListIdentifier(),
                        directiveContext.getToken(), ORDINAL)
                        .withCookingDirective(
                                jsonObject.getJSONObject(TAG_COOKING_DIRECTIVE))
                        .withRecipes(
                                jsonObject.getJSONArray(TAG_RECIPES))
                        .withEntityId(entityId)
                        .withFoodName(foodName)
                        .withCookingModeText(
                                OvenUtils.getInstance().getLocalizedCookingMode(directiveContext.getContext(), cookingmode))
                        .withScanToCookConfirmationStep1(
                                androidContext.getString(R.string.scan_to_cook_confirmation_step_1))
                        .withScanToCookConfirmationStep2(
                                androidContext.getString(R.string.scan_to_cook_confirmation_step_2))
                        .withScanToCookConfirmationStep1Instruction(
                                androidContext
                                        .getString(R.string.scan_to_cook_confirmation_step_1_instruction))
                        .withScanToCookConfirmationStep2Instruction(
                                androidContext
                                        .getString(R.string.scan_to_cook_confirmation_step_2_instruction))
                        .withContinue(
                                androidContext.getString(R.string.continue_text))
                        .withOptions(
                                androidContext.getString(R.string.options_text))
                        .withBackgroundColor(getBackgroundColor())
                        .withOptionsTemplate(
                                "smarthome_scan_to_cook_options_template.json")
                        .withConfirmationTemplate(
                                "smarthome_scan_to_cook_confirmation_template.json")
                        .withErrorMessageTitle(
                                errorTitleId)
                        .withErrorMessageBody(
                                errorBodyId)
                        .build();
            } catch (Exception e) {
                // Any failure above, whether JSON, reflection or resource lookup, lands here. The
                // reduced data leaves out the directive, recipes, entity id, food name, cooking
                // mode and step instructions, and shows the generic detail page error as its
                // title.
                logger.loge("createDetailModel", "Error while getting cooking mode and food name "
                        + "from payload " + e.toString());
                data =
                        new ScanToCookRendererData
                                .Builder(directiveContext.getListIdentifier(),
                                directiveContext.getToken(), ORDINAL)
                                .withScanToCookConfirmationStep1(
                                        androidContext
                                                .getString(R.string.scan_to_cook_confirmation_step_1))
                                .withScanToCookConfirmationStep2(
                                        androidContext
                                                .getString(R.string.scan_to_cook_confirmation_step_2))
                                .withContinue(
                                        androidContext.getString(R.string.continue_text))
                                .withOptions(
                                        androidContext.getString(R.string.options_text))
                                .withBackgroundColor(getBackgroundColor())
                                .withOptionsTemplate(
                                        "smarthome_scan_to_cook_options_template.json")
                                .withConfirmationTemplate(
                                        "smarthome_scan_to_cook_confirmation_template.json")
                                .withErrorMessageTitle(
                                        directiveContext.getContext()
                                                .getString(R.string.detail_page_generic_error))
                                .build();

            }
        }
        // Data is null here only when getTemplateData() was null, since both the try and the catch
        // assign it.
        if (null == data) {
            logger.loge("createDetailModel", "No template data in directive context");
            return null;
        }
        // Serializes the builder's fields to a Jackson ObjectNode, the form the GloriaModel
        // constructor takes.
        ObjectNode directiveDataObj = data.toJson();

        return new GloriaModel(directiveContext.getToken(), directiveContext.getToken(),
                directiveDataObj, 1, templateProperties);
    }

    /**
     * Accepts either a single SmartHomeDevice or a list whose first element is taken as the
     * device. Null data, an empty list or any other type is logged as an error and yields null. A
     * first element that is not a SmartHomeDevice fails the cast, which is caught, logged as a
     * warning and also yields null.
     */
    private SmartHomeDevice getSmartHomeDeviceFromDirectiveContext(SmartHomeDirectiveContext
                                                                           context) {
        final String methodName = "getSmartHomeDeviceFromDirectiveContext";
        SmartHomeDevice shd = null;
        if (null == context.getData()) {
            logger.loge(methodName, "NULL data passed in context to renderer");
        } else {

            // The list cast is unchecked, so element types are only checked when the first item is
            // cast below.
            @SuppressWarnings("unchecked")
            List<BaseSmartHomeEntity> shdList;
            try {
                if (context.getData() instanceof SmartHomeDevice) {
                    shd = (SmartHomeDevice) context.getData();
                } else if (context.getData() instanceof List) {
                    shdList = (List<BaseSmartHomeEntity>) context.getData();
                    if (shdList.size() > 0) {
                        shd = (SmartHomeDevice) shdList.get(0);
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
        return shd;
    }


    /**
     * Background color of the template.
     *
     * @return Color in String
     */
    private String getBackgroundColor() {
        // One fixed color constant, used by both the full and the fallback data.
        return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_BLUE_600;
    }


    /**
     * Builds a CookByPreset directive (header, endpoint and payload) from the first recipe, using
     * the minimumValue of the first valid range as the food quantity. Returns null on any
     * JSONException, such as an empty recipes array or a missing field.
     */
    private JSONObject createDirectiveFromRecipes(JSONArray recipes, String entityId) {

        final String methodName = "createDirectiveFromRecipes";
        JSONObject jsonObject = null;
        try {
            // E.g. recipes[0].payload = {presetName:P, cookingMode:M, foodItem:{foodName:F,
            // foodQuantity:{validValueRanges:[{minimumValue:Q}]}}} yields payload {presetName:P,
            // cookingMode:M, foodItem:{foodName:F, foodQuantity:Q}}.
            JSONObject payload = recipes.getJSONObject(0).getJSONObject(TAG_PAYLOAD);
            JSONObject foodItem = payload.getJSONObject(TAG_FOOD_ITEM);
            JSONArray validRangeArray = foodItem.getJSONObject(TAG_FOOD_QUANTITY)
                    .getJSONArray(TAG_VALUE_RANGE);
            // Re-parses the first range entry from its string form before reading minimumValue, so
            // the entry may be either a JSONObject or a string holding JSON text.
            JSONObject minQuantity = new JSONObject(validRangeArray.get(0).toString())
                    .getJSONObject(TAG_MIN_VALUE);

            JSONObject cookingItem = new JSONObject();
            cookingItem.put(TAG_FOOD_NAME, foodItem.getString(TAG_FOOD_NAME));
            cookingItem.put(TAG_FOOD_QUANTITY, minQuantity);

            JSONObject cookingPayload = new JSONObject();
            cookingPayload.put(TAG_PRESET_NAME, payload.getString(TAG_PRESET_NAME));
            cookingPayload.put(TAG_COOKING_MODE, payload.getString(TAG_COOKING_MODE));
            cookingPayload.put(TAG_FOOD_ITEM, cookingItem);

            // Marks the directive with the preset controller namespace, the CookByPreset name and
            // payload version 3.
            JSONObject header = new JSONObject();
            header.put(TAG_NAMESPACE, COOKING_NAMESPACE);
            header.put(TAG_NAME, COOKING_NAME);
            header.put(TAG_PAYLOAD_VERSION, "3");

            JSONObject endPoint = new JSONObject();
            // Points the directive at the list item's entityId, which createDetailModel passes in.
            endPoint.put(TAG_ENDPOINT_ID, entityId);

            jsonObject = new JSONObject();
            jsonObject.put(TAG_HEADER, header);
            jsonObject.put(TAG_ENDPOINT, endPoint);
            jsonObject.put(TAG_PAYLOAD, cookingPayload);

        } catch (JSONException e) {
            logger.loge(methodName, "Exception while creating default cooking directive: " + e);
            jsonObject = null;
        }

        return jsonObject;
    }

}
