/*
 * Builds an oven screen list that offers food-quantity choices for a scanned recipe. canRender
 * accepts a device only if it is V3, its target type is oven and its list token names the
 * food-quantity template. createModel builds template properties with back navigation turned off
 * and passes them to createListModel. That method copies the directive's template data, tags the
 * copy with the options template and takes the selected recipe's first valid value range. It then
 * makes one item for each whole value from minimum to maximum, plus half steps for units other
 * than Items. The first item carries the full template data, and the header text depends on the
 * unit.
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
import com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings.ScanToCookOptionsFoodQuantityBindingsAdapter;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.utils.OvenUtils;
import com.amazon.multimodal.smarthome.oven.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanToCookOptionsFoodQuantityRenderer implements GloriaRenderer {
    private static final SHLogger logger = new SHLogger("Oven ",
            ScanToCookOptionsFoodQuantityRenderer.class.getSimpleName());
    /**
     * Used both as the list type of the ListPage and as the list id of the model.
     */
    private static final String SIP_LIST_ID = "SH-DASH-LIST";
    // attributes specific to Screen datatype
    private static final String TAG_PRIMARY_TEXT = "primaryText";
    private static final String TAG_SECONDARY_TEXT = "secondaryText";
    private static final String TAG_ID = "id";
    /**
     * Unit label used when the quantity type is FoodCount or the unit cannot be read; it also
     * turns off half steps and selects the food-quantity header.
     */
    private static final String ITEMS = "Items";

    /**
     * Only canRender uses this helper, to read the template name out of the directive token.
     */
    private RendererHelperInterface rendererHelper;

    /**
     * ScanToCookOptionsFoodQuantityRenderer constructor.
     *
     * @param rendererHelper helper used to extract the template name from the list token
     */
    public ScanToCookOptionsFoodQuantityRenderer(RendererHelperInterface rendererHelper) {
        this.rendererHelper = rendererHelper;
    }

    /**
     * Should render if is oven device and list directive contains the appropriate template name
     * @param context - Directive Context object.
     * @return boolean which indicates if oven device and screen able device
     */
    @Override
    public boolean canRender(SmartHomeDirectiveContext context) {
        boolean result = false;
        String methodName = "canRender";
        // Null when the context data is missing, is an empty list, has an unsupported type or
        // cannot be cast.
        SmartHomeDevice shd = getSmartHomeDeviceFromDirectiveContext(context);
        if (shd == null) {
            logger.loge(methodName, "Smart home device not found, cannot render");
        } else if (shd.isV3()) {
            logger.logi(methodName, "V3 device");
            TargetType type = TargetType.fromApplianceType(ApplianceType.convertToEnum(shd.getCurrentApplianceType()));
            logger.logd(methodName, "Entity target type: " + type);
            // The literal is the receiver of equals, so a null template name from the helper gives
            // false instead of throwing.
            if (type.equals(TargetType.OVEN) && "smarthome_scan_to_cook_options_food_quantity_template.json"
                    .equals(rendererHelper.extractTemplateFromListToken(context.getToken()))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Creates the model to render cards with food quantities.  Model is the data we pass into the
     * template in createListModel
     *
     * @param context - Directive Context object.
     * @return GloriaModel. Gloria Model with data and Gloria Properties
     */
    @Override
    public GloriaModel createModel(SmartHomeDirectiveContext context) {
        // Stays null if building the properties throws; createListModel catches its own failures
        // and also returns null then.
        GloriaModel model = null;

        try {
            TemplateProperties templateProperties = new TemplateProperties.Builder(
                    new SmartHomeTemplateName("smarthome_scan_to_cook_options_food_quantity_template.json",
                            context.getContext()), context.getContext())
                    // disable the back button
                    .withGoBack(false)
                    .build();
            model = createListModel(context, templateProperties);
        } catch (Exception ex) {
            logger.loge("createModel",
                    "Error while reading resource config file. Failed to build template for Directive.");
        }
        return model;
    }

    /**
     * Creates a GloriaModel based on the context and the provided template properties
     *
     * @param context Directive Context
     * @param properties Template Properties
     * @return GloriaModel
     */
    public GloriaModel createModel(SmartHomeDirectiveContext context, TemplateProperties properties) {
        // Skips property building and uses the caller's properties; failures still come back as
        // null instead of an exception.
        return createListModel(context, properties);
    }


    /**
     * Returns null if any step below throws, including a missing key, an empty range array or an
     * empty item list.
     */
    public GloriaModel createListModel(SmartHomeDirectiveContext context, TemplateProperties templateProperties) {
        logger.methodEntry("createModel");
        RenderListGloriaModel ret = null;
        List<JSONObject> jsonListItems = new ArrayList<>();

        try {
            // Parsing the string form gives a separate object, so the keys added below go into
            // this copy.
            JSONObject data = new JSONObject(context.getTemplateData().toString());

            addOptionTemplates(data);  // Add a reference to the options template, options properties
            JSONObject recipe =
                    OvenUtils.getInstance().findSelectedRecipe(data);

            // Only the first entry of validValueRanges is read; min and max are read as whole
            // numbers with getInt.
            JSONObject validValueRange = getValidValueRange(recipe);
            int min = validValueRange.getJSONObject("minimumValue")
                    .getInt("value");
            int max = validValueRange.getJSONObject("maximumValue")
                    .getInt("value");
            // Never throws; falls back to Items when the type or unit cannot be read.
            String UOM = getFoodQuantityUOM(validValueRange);
            logger.logi("createModel", "UOM is " + UOM);

            // For each value, add 2, one full and one with .5 which is half (e.g. 1, 1.5, 2, 2.5, etc)
            // But for Items we don't need to do half
            for (int x = min; x <= max; x++) {
                // Example: min 1, max 3, unit "cups" gives "1 cups"(id 1), "1.5 cups"(id 2), "2
                // cups"(id 2), "2.5 cups"(id 3) and "3 cups"(id 3). Whole items use the bare
                // number as secondary text, while half items repeat the full label with its unit.
                jsonListItems.add(makeListItemJson(String.valueOf(x) + " " + UOM, String.valueOf(x), x, data));
                // No half step is added for Items, and none after max, so the largest label is
                // never above max.
                if (! (UOM.equals(ITEMS) || x == max)) {
                    jsonListItems
                            .add(makeListItemJson(String.valueOf(x) + ".5 " + UOM, String.valueOf(x) + ".5 " + UOM, x + 1, data));
                }
            }

            // Needs at least one item; when min is greater than max the list is empty, get(0)
            // throws and the method returns null.
            addTemplateDataToJson(jsonListItems, data);
            List<ListItem> listItems = makeListItems(jsonListItems);

            //Build the list data
            ListPage listpage = ListPage.builder()
                    .listItems(listItems)
                    .listType(SIP_LIST_ID)
                    .build();

            ret = new RenderListGloriaModel(SIP_LIST_ID,
                    context.getToken(),
                    listpage,
                    1,
                    listItems.size(),
                    1,
                    listItems.size(),
                    listItems.size(),
                    1,
                    "SH_SIP",
                    templateProperties);

            // A count unit (Items) gets the food-quantity title, and every other unit gets the
            // serving-size title, both read from Android string resources.
            String headerTitle;
            if (UOM.equals(ITEMS)) {
                headerTitle = context.getContext().getString(R.string.smart_oven_food_quantity);
            } else {
                headerTitle = context.getContext().getString(R.string.smart_oven_serving_size);
            }

            // The bindings are built last because the header depends on the unit found above.
            ret.setBindings(new ScanToCookOptionsFoodQuantityBindingsAdapter(headerTitle).toArrayNode());

        } catch (Exception ex) {
            logger.loge("createModel", "Error parsing payload " + ex.toString());
        }
        return ret;
    }

    private String getFoodQuantityType(JSONObject validValueRange) throws Exception {
        String methodName = "getFoodQuantityType";
        logger.methodEntry(methodName);
        logger.logi(methodName, "The type " + validValueRange.getJSONObject("minimumValue").getString("@type"));
        return validValueRange.getJSONObject("minimumValue").getString("@type");
    }
    /**
     * A type of "FoodCount" gives Items, and any other type gives minimumValue's "unit". Any
     * exception, such as a missing "unit", also leaves Items in place.
     */
    private String getFoodQuantityUOM(JSONObject validValueRange) {
        String methodName = "getFoodQuantityUOM";
        logger.methodEntry(methodName);

        String uom = ITEMS;
        try {

            if (getFoodQuantityType(validValueRange).equals("FoodCount")) {
                logger.logi(methodName, "The UOM " + ITEMS);
                uom = ITEMS;
            } else {
                logger.logi(methodName, "The UOM " + validValueRange.getJSONObject("minimumValue").getString("unit"));
                uom = validValueRange.getJSONObject("minimumValue").getString("unit");
            }

        } catch (Exception ex) {
            logger.loge(methodName, "Failed to get UOM.  Using Items. Error is " + ex.toString());
        }

        return uom;
    }


    /**
     * Follows payload, foodItem, foodQuantity and validValueRanges[0]; a missing key or an empty
     * array throws a JSONException, which ends createListModel with null.
     */
    private JSONObject getValidValueRange(JSONObject recipe) throws Exception {
        String methodName = "getValidValueRange";
        logger.methodEntry(methodName);

        return recipe
                .getJSONObject("payload")
                .getJSONObject("foodItem")
                .getJSONObject("foodQuantity")
                .getJSONArray("validValueRanges")
                .getJSONObject(0);
    }
    /**
     * Ordinals are 1-based list positions and do not depend on the id field set in
     * makeListItemJson; every item shares the identifier "listItem".
     */
    private List<ListItem> makeListItems(List<JSONObject> jsonListItems) {
        String methodName = "makeListItems";
        logger.methodEntry(methodName);

        logger.logi(methodName, "Number of jsonListsItems " + jsonListItems.size());

        List<ListItem> listItems =  new ArrayList<>();
        for (int i = 0; i < jsonListItems.size(); i++) {
            logger.logi(methodName, "Converting this to a ListItem - " + jsonListItems.get(i).toString());
            listItems.add(ListItem.builder()
                    .listItemIdentifier("listItem")
                    .ordinalNumber(i + 1)
                    .listItemPayloadAsString(jsonListItems.get(i).toString())
                    .build());
        }
        return listItems;
    }

    /**
     * Helper method to create a list item
     *
     * @param primaryText, the primary, label for the item
     * @param secondaryText
     * @param id
     * @return
     */
    private JSONObject makeListItemJson(String primaryText, String secondaryText, Integer id, JSONObject data)
            throws JSONException {
        String methodName = "makeListItemJson";
        logger.methodEntry(methodName);

        JSONObject optionsJson = new JSONObject();

        optionsJson.put(TAG_PRIMARY_TEXT, primaryText);
        optionsJson.put(TAG_SECONDARY_TEXT, secondaryText);
        optionsJson.put(TAG_ID, id);
        // Every item starts with an empty templateData object; addTemplateDataToJson later
        // replaces it on the first item only.
        optionsJson.put("templateData", new JSONObject());

        logger.logi(methodName, "making a new list item with " + optionsJson.toString());

        return optionsJson;
    }

    /**
     * Replaces the template data of the first list item with the full template data.
     *
     * @param jsonListItems
     * @param data
     * @throws Exception
     */
    private void addTemplateDataToJson(List<JSONObject> jsonListItems, JSONObject data) throws Exception {
        String methodName = "makeListItemJson";
        logger.methodEntry(methodName);

        // For this to work we need to add the template to the first item
        JSONObject jsonObject = jsonListItems.get(0);
        // The first item is changed in place inside the list, so makeListItems serializes it with
        // the full data, which already holds listToken and optionsTemplate.
        jsonObject.remove("templateData");
        jsonObject.put("templateData", data);
    }

    /**
     * Helper method to add options template and options properties to the model
     * @param templateData for the template
     * @throws JSONException
     */
    private void addOptionTemplates(JSONObject templateData) throws JSONException {
        String methodName = "addOptionTemplates";
        logger.methodEntry(methodName);
        // Both keys get the same options template name; they are added before item creation, so
        // the data embedded in the first item carries them.
        templateData.put("listToken", "smarthome_scan_to_cook_options_template.json");
        templateData.put("optionsTemplate", "smarthome_scan_to_cook_options_template.json");
    }


    /**
     * Returns SmartHomeDevice from the context. It handles both list and device type from the context
     * @param context
     * @return SmartHomeDevice
     */
    private SmartHomeDevice getSmartHomeDeviceFromDirectiveContext(SmartHomeDirectiveContext context) {
        String methodName = "getSmartHomeDeviceFromDirectiveContext";
        SmartHomeDevice shd = null;

        // Null data gives a null device, which makes canRender return false.
        if (context.getData() == null) {
            logger.loge(methodName, "NULL data passed in context to renderer");
            shd = null;
        } else {
            try {
                // Accepts either a device or a list whose first element is a device. A wrong
                // element type throws ClassCastException, which is caught here, so the method
                // still returns null.
                if (context.getData() instanceof SmartHomeDevice) {
                    shd = (SmartHomeDevice)context.getData();
                } else if (context.getData() instanceof List) {
                    List<? extends BaseSmartHomeEntity> entityList = (List<? extends BaseSmartHomeEntity>)context.getData();
                    if (entityList.size() > 0) {
                        shd = (SmartHomeDevice)entityList.get(0);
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
}
