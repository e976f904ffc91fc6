/*
 * Builds the scan-to-cook options list for a V3 oven, with up to two rows, cooking mode and food
 * quantity, each carrying a serialized copy of the template data. createListModel first adds the
 * follow-up screens' template names to a parsed copy of the directive's template data. It adds the
 * cooking mode row only when more than one recipe exists, and the food quantity row only when the
 * selected recipe's first range has differing integer bounds. Rows are numbered by position and
 * wrapped in a RenderListGloriaModel whose bindings come from ScanToCookOptionsBindingsAdapter. A
 * failure while building returns null, while a failing row is simply left out.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import com.amazon.multimodal.gloria.listrenderer.ListItem;
import com.amazon.multimodal.gloria.listrenderer.ListPage;
import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.model.RenderListGloriaModel;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings.ScanToCookOptionsBindingsAdapter;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.utils.OvenUtils;
import com.amazon.multimodal.smarthome.oven.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanToCookOptionsRenderer implements GloriaRenderer {
    private static final SHLogger logger = new SHLogger("Oven ",
                                                        ScanToCookOptionsRenderer.class.getSimpleName());
    /**
     * Used both as the model's list identifier and as the page's list type.
     */
    private static final String SIP_LIST_ID = "SH-DASH-LIST";

    /**
     * Row ids written into each row's JSON, 1 for cooking mode and 2 for food quantity; the ids
     * stay fixed while the shown ordinal depends on which rows are present.
     */
    private static final Integer ID_COOKING_MODE = 1;
    private static final Integer ID_FOOD_QUANTITY = 2;

    private RendererHelperInterface rendererHelper;

    public ScanToCookOptionsRenderer(RendererHelperInterface rendererHelper) {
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
            if (targetType.equals(TargetType.OVEN)) {
                if ("smarthome_scan_to_cook_options_template.json"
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
                    new SmartHomeTemplateName("smarthome_scan_to_cook_options_template.json", context.getContext()), context.getContext())
                    .withGoBack(false)
                    .build();

            model = createListModel(context, templateProperties);

        } catch (Exception e) {
            logger.loge("createModel", "Error while reading resource config file. Failed to build template for Directive.");
        }

        return model;
    }

    /**
     * Delegates to createListModel with caller-supplied properties, so a failure there also
     * returns null.
     */
    public GloriaModel createModel(final SmartHomeDirectiveContext context,
                                   final TemplateProperties templateProperties) {

        return createListModel(context, templateProperties);

    }

    /**
     * The whole method catches its own exceptions, so a parse or build failure returns null
     * instead of throwing.
     */
    public GloriaModel createListModel(final SmartHomeDirectiveContext context,
                                       final TemplateProperties templateProperties) {

        logger.methodEntry("createModel");

        //Get the JSON object from the template data

        List<JSONObject> jsonArrayList = new ArrayList<JSONObject>();

        RenderListGloriaModel renderListGloriaModel = null;
        ListPage listPage;

        try {
            JSONObject templateData = new JSONObject(context.getTemplateData().toString());

            logger.logi("createModel", context.getTemplateData().toString());

            // Must come before the rows are made, because each row serializes templateData at that
            // moment and carries these template names with it.
            addOptionTemplates(templateData);

            //Add cooking mode
            if (shouldShowCookingMode(templateData)) {
                // Cooking mode is added first, so when both rows show it gets ordinal 1 and food
                // quantity gets 2; if only food quantity shows, it gets ordinal 1 while keeping id
                // 2.
                addCookingMode(jsonArrayList, context, templateData);
            }

            //Add food quantity
            if (shouldShowFoodQuantity(templateData)) {
                addFoodQuantity(jsonArrayList, context, templateData);
            }

            //Make the list items
            List<ListItem> listItems = makeListItems(jsonArrayList);

            listPage = ListPage.builder()
                    .listItems(listItems)
                    .listType(SIP_LIST_ID)
                    .build();

            // The page and item counts all come from listItems.size(), so when neither row
            // qualifies the model is built with zero items.
            renderListGloriaModel = new RenderListGloriaModel(
                    SIP_LIST_ID, context.getToken(), listPage, 1, listItems.size(), 1, listItems
                    .size(), listItems.size(),
                    1, "SH_SIP", templateProperties);
            renderListGloriaModel.setBindings(new ScanToCookOptionsBindingsAdapter(context).toArrayNode());


        } catch (Exception e) {
            logger.loge("createModel", "Error parsing payload " + e.toString());
        }

        return renderListGloriaModel;
    }

    /**
     * Reads the current quantity from cookingDirective.payload.foodItem.foodQuantity, not from the
     * recipe ranges. With a unit, the label is the food quantity string and the value keeps its
     * decimals, so 1.5 gives "1.5 " followed by the unit. Without a unit, the label is the
     * number-of-items string and the value is read as an int, so 3 gives "3 " with a trailing
     * space. Any error leaves this row out.
     */
    private void addFoodQuantity(List<JSONObject> jsonArrayList, SmartHomeDirectiveContext context, JSONObject templateData) {

        String methodName = "addFoodQuantity";
        logger.methodEntry(methodName);

        String foodQuantityType = "";
        String foodQuantityValue;

        try {
            //do we have just items or something else
            foodQuantityType = context.getContext().getString(R.string.number_of_items);
            String uomDescription = "";

            JSONObject foodQuantity = templateData.getJSONObject("cookingDirective").getJSONObject("payload").getJSONObject("foodItem").getJSONObject("foodQuantity");

            if (foodQuantity.has("unit")){
                uomDescription = foodQuantity.getString("unit");
                foodQuantityType = context.getContext().getString(R.string.food_quantity);
                logger.logi(methodName, "foodQuantityJson " + foodQuantity.toString());
                foodQuantityValue = foodQuantity.getDouble("value") + " " + uomDescription;
            } else {
                foodQuantityValue = foodQuantity.getInt("value") + " " + uomDescription;
            }

            logger.logi(methodName, "Food quantity is " + foodQuantityType + " " + foodQuantityValue);

            jsonArrayList.add(makeListItemJson(foodQuantityType, foodQuantityValue, ID_FOOD_QUANTITY, templateData, true));
        } catch (Exception e) {
            logger.loge(methodName, "Error adding food quantity " + e.toString());
        }
    }

    private void addCookingMode(List<JSONObject> jsonArrayList, SmartHomeDirectiveContext context, JSONObject templateData) {
        String methodName = "addCookingMode";
        logger.methodEntry(methodName);
        try {
            // The row shows the localized mode while the log shows the raw value; a missing
            // cookingMode throws and leaves the row out.
            String cookingMode = templateData.getJSONObject("cookingDirective").getJSONObject("payload").getString("cookingMode");
            String localizedCookingMode = OvenUtils.getInstance().getLocalizedCookingMode(context.getContext(),cookingMode);
            String cookingModePrompt = context.getContext().getString(R.string.cooking_mode);
            logger.logi(methodName, "Cooking mode is " + cookingModePrompt + " " + cookingMode);
            jsonArrayList.add(makeListItemJson(cookingModePrompt, localizedCookingMode, ID_COOKING_MODE, templateData, true));
        } catch (Exception e) {
            logger.loge(methodName, "Error adding cooking mode " + e.toString());
        }
    }

    /**
     * Every item shares the identifier "listItem"; the 1-based ordinal and the JSON payload string
     * are what tell the items apart.
     */
    private List<ListItem> makeListItems(List<JSONObject> jsonArrayList) {

        List<ListItem> listItems = new ArrayList<ListItem>();
        for (int i = 0; i < jsonArrayList.size(); i++) {
            listItems.add(ListItem.builder()
                    .listItemIdentifier("listItem")
                    .ordinalNumber(i + 1)
                    .listItemPayloadAsString(jsonArrayList.get(i).toString())
                    .build());
        }
        return listItems;
    }

    /**
     * Shows cooking mode only when the recipes array has two or more entries; a missing or
     * non-array value counts as not shown.
     */
    private boolean shouldShowCookingMode(JSONObject templateData) {
        String methodName = "shouldShowCookingMode";
        logger.methodEntry(methodName);

        boolean showCookingMode = true;

        try {
            JSONArray array = templateData.getJSONArray("recipes");

            if (array.length() <= 1) {
                showCookingMode = false;
            }

        } catch (Exception e) {
            logger.loge(methodName, "Error deciding whether to show cooking mode " + e.toString());
            showCookingMode = false;
        }
        return showCookingMode;
    }

    /**
     * Shows the row only when the first valid range of the selected recipe has differing int
     * bounds: 1 and 6 show it, while 4 and 4 hide it. getInt truncates decimals, so 0.5 and 0.9
     * both read as 0 and hide the row. A missing key or an empty array returns false.
     */
    private boolean shouldShowFoodQuantity(JSONObject templateData) {
        String methodName = "shouldShowFoodQuantity";
        logger.methodEntry(methodName);

        boolean showFoodQuantity = false;
        try {

            //Select the chosen recipe
            JSONObject selectedRecipe = OvenUtils.getInstance().findSelectedRecipe(templateData);

            JSONArray validValueRangesArray;
            JSONObject validValueRangeObject;

            try {
                validValueRangesArray = selectedRecipe.getJSONObject("payload").getJSONObject("foodItem").getJSONObject("foodQuantity").getJSONArray("validValueRanges");
            } catch (Exception e) {
                logger.loge(methodName, "Error getting valid value range(s) " + e.toString());
                // The inner catches only log a more specific message and then rethrow to the outer
                // catch, which returns false.
                throw new Exception(e);
            }

            try {
                validValueRangeObject = validValueRangesArray.getJSONObject(0);
            } catch (Exception e) {
                logger.loge(methodName, "Error getting valid value range " + e.toString());
                throw new Exception(e);
            }

            logger.logi(methodName, "Min: " + validValueRangeObject.getJSONObject("minimumValue").getInt("value") + " Max: " + validValueRangeObject.getJSONObject("maximumValue").getInt("value"));

            if (validValueRangeObject.getJSONObject("minimumValue").getInt("value") != validValueRangeObject.getJSONObject("maximumValue").getInt("value")){
                showFoodQuantity = true;
            }
        } catch (Exception e) {
            logger.loge(methodName, "Error deciding whether to show food quantity " + e.toString());
        }
        return showFoodQuantity;
    }

    /**
     * templateData is stored as a JSON string, not as a nested object, so readers must parse it
     * again. When includeTemplateData is false the field is an empty string, although both callers
     * here pass true.
     */
    private JSONObject makeListItemJson(String primaryText, String secondaryText, Integer id, JSONObject templateData, boolean includeTemplateData) throws JSONException {
        String methodName = "makeListItemJson";
        logger.methodEntry(methodName);

        String templateToUse = "";

        if (includeTemplateData) {
            templateToUse = templateData.toString();
        }

        JSONObject listItem = new JSONObject();
        listItem.put("primaryText", primaryText);
        listItem.put("secondaryText", secondaryText);
        listItem.put("id", id);
        listItem.put("templateData", templateToUse);
        logger.logi(methodName, "making a new list item with " + listItem.toString());
        return listItem;
    }

    /**
     * foodQuantityTemplate matches the template that ScanToCookOptionsNumberPadRenderer accepts,
     * and listToken names this renderer's own template; put replaces any existing values under
     * these keys.
     */
    private void addOptionTemplates(JSONObject templateData) throws JSONException {
        String methodName = "addOptionTemplates";
        logger.methodEntry(methodName);
        templateData.put("listToken", "smarthome_scan_to_cook_options_template.json");
        templateData.put("confirmationTemplate", "smarthome_scan_to_cook_confirmation_template.json");
        templateData.put("foodQuantityTemplate", "smarthome_scan_to_cook_options_number_pad_template.json");
        templateData.put("cookingModeTemplate", "smarthome_scan_to_cook_options_cooking_mode_template.json");
    }

    /**
     * Accepts a SmartHomeDevice or a List whose first element is cast to one. Null data, an empty
     * list or any other type yields null, and a first element of another class throws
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
