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
import com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings.ScanToCookOptionsCookingModeBindingsAdapter;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.utils.OvenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders the scan-to-cook cooking mode choices as a list, with one list item per recipe in the
 * directive's template data.
 */
public class ScanToCookOptionsCookingModeRenderer implements GloriaRenderer {
    private static final SHLogger logger = new SHLogger("Oven ",
            ScanToCookOptionsCookingModeRenderer.class.getSimpleName());
    private static final String SIP_LIST_ID = "SH-DASH-LIST";
    private static final String TAG_RECIPES = "recipes";
    private static final String TAG_PAYLOAD = "payload";
    // attributes specific to Screen datatype
    private static final String TAG_PRIMARY_TEXT = "primaryText";
    private static final String TAG_SECONDARY_TEXT = "secondaryText";
    private static final String TAG_ID = "id";
    private static final String TAG_TEMPLATE_DATA = "templateData";
    private static final String TAG_OPTIONS_TEMPLATE = "optionsTemplate";
    private static final String TAG_LIST_TOKEN = "listToken";
    private static final String TAG_COOKING_MODE = "cookingMode";
    private static final String TAG_LIST_ITEM = "listItem";
    private RendererHelperInterface rendererHelper;

    /**
     * ScanToCookOptionsCookingModeRenderer constructor.
     *
     * @param rendererHelper helper used to extract the template name from the list token
     */
    public ScanToCookOptionsCookingModeRenderer(RendererHelperInterface rendererHelper) {
        this.rendererHelper = rendererHelper;
    }

    /**
     * Should render if is oven device and list directive contains the appropriate template name
     * @param context - Directive Context object.
     * @return boolean which indicates if oven device and screen able device
     */
    @Override
    public boolean canRender(SmartHomeDirectiveContext context) {
        // Stays false unless every check passes. A non-V3 device returns false without logging a
        // reason.
        boolean result = false;
        String methodName = "canRender";
        SmartHomeDevice shd = getSmartHomeDeviceFromDirectiveContext(context);
        if (shd == null) {
            logger.loge(methodName, "Smart home device not found, cannot render");
        } else if (shd.isV3()) {
            logger.logi(methodName, "V3 device");
            TargetType type = TargetType.fromApplianceType(ApplianceType.convertToEnum(shd.getCurrentApplianceType()));
            logger.logd(methodName, "Entity target type: " + type);
            // Both checks are needed: the device must map to an oven, and the list token must name
            // this renderer's template, because other renderers handle other oven templates.
            if (type.equals(TargetType.OVEN) && "smarthome_scan_to_cook_options_cooking_mode_template.json"
                    .equals(rendererHelper.extractTemplateFromListToken(context.getToken()))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Creates the model to render cards with cooking mode.  Model is the data we pass into the
     * template in createListModel
     *
     * @param context - Directive Context object.
     * @return GloriaModel. Gloria Model with data and Gloria Properties
     */
    @Override
    public GloriaModel createModel(SmartHomeDirectiveContext context) {
        // Any failure while building the template properties or the list is logged, and the method
        // returns null instead of throwing.
        GloriaModel model = null;
        try {
            TemplateProperties templateProperties = new TemplateProperties.Builder(
                    new SmartHomeTemplateName("smarthome_scan_to_cook_options_cooking_mode_template.json",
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
        // Lets callers supply their own template properties. The back button is disabled only in
        // the single-argument overload.
        return createListModel(context, properties);
    }


    /**
     * Create the gloria model
     *
     * @param context Directive Context
     * @param templateProperties Template Properties
     * @return the list model, or null if the payload could not be parsed
     */
    public GloriaModel createListModel(SmartHomeDirectiveContext context, TemplateProperties templateProperties) {
        logger.methodEntry("createModel");
        RenderListGloriaModel ret = null;
        try {
                // The template data is parsed again from its string form, so the keys added below
                // go into a separate object rather than the context's template data.
                JSONObject data = new JSONObject(context.getTemplateData().toString());

                // This must run before the list items are built, because the first item carries
                // this same object and needs listToken and optionsTemplate in it.
                addOptionTemplates(data);  // Add a reference to the options template, options properties
                ArrayList<JSONObject> jsonListItems = getCookingModes(data, context);
                List<ListItem> listItems = makeListItems(jsonListItems);

                //Build the list data
                ListPage listpage = ListPage.builder()
                                     .listItems(listItems)
                                     .listType(SIP_LIST_ID)
                                     .build();

                // Every size argument is the item count, so all items go on one page. With no
                // recipes this is a model with an empty list.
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

                ret.setBindings(new ScanToCookOptionsCookingModeBindingsAdapter(context).toArrayNode());

        } catch (Exception ex) {
            // A missing recipes array, payload or cookingMode in any recipe aborts the whole list,
            // and the method returns null.
            logger.loge("createModel", "Error parsing payload " + ex.toString());
        }
        return ret;
    }

    /**
     * Gets the cooking modes from the recipes in the template data
     * @param data template data
     * @param context Directive Context
     * @return one list item JSON per recipe
     * @throws Exception
     */
    private ArrayList<JSONObject> getCookingModes(JSONObject data, SmartHomeDirectiveContext context) throws Exception {
        String methodName = "getCookingModes";
        logger.methodEntry(methodName);

        ArrayList<JSONObject> cookingModes = new ArrayList<>();

        // getJSONArray throws if recipes is absent, and the caller catches that. An empty array
        // gives an empty list.
        JSONArray recipes = data.getJSONArray(TAG_RECIPES);

        for (int x = 0; x < recipes.length(); x++) {
            logger.logi(methodName, "Recipe number " + x + " is " + recipes.getJSONObject(x).toString());
            // Every recipe must have payload.cookingMode as a string. The raw mode is kept as the
            // secondary text, and the localized name is shown as the primary text.
            String cookingMode = recipes.getJSONObject(x).getJSONObject(TAG_PAYLOAD).getString(TAG_COOKING_MODE);
            logger.logi(methodName, "Cooking mode is " + cookingMode);

            String localizedCookingMode = OvenUtils.getInstance()
                    .getLocalizedCookingMode(context.getContext(), cookingMode);
            logger.logi(methodName, "Localized cooking mode is " + localizedCookingMode);

            // Ids are 1-based and follow recipe order. For example, three recipes give ids 1, 2
            // and 3. Only the first item (x == 0) carries the template data.
            cookingModes.add(makeListItemJson(localizedCookingMode, cookingMode, x + 1, data, x == 0));
        }
        return cookingModes;
    }

    /**
     * Wraps each JSON item as a ListItem. Ordinal numbers are 1-based and keep the input order.
     */
    private List<ListItem> makeListItems(List<JSONObject> jsonListItems) {
        String methodName = "makeListItems";
        logger.methodEntry(methodName);

        logger.logi(methodName, "Number of jsonListsItems " + jsonListItems.size());

        List<ListItem> listItems =  new ArrayList<>();
        for (int i = 0; i < jsonListItems.size(); i++) {
            logger.logi(methodName, "Converting this to a ListItem - " + jsonListItems.get(i).toString());
            listItems.add(ListItem.builder()
                    .listItemIdentifier(TAG_LIST_ITEM)
                    .ordinalNumber(i + 1)
                    .listItemPayloadAsString(jsonListItems.get(i).toString())
                    .build());
        }
        return listItems;
    }

    /**
     * Helper method to create a list item
     *
     * @param primaryText
     * @param secondaryText
     * @param id
     * @param includeTemplateData
     * @return
     */
    private JSONObject makeListItemJson(String primaryText, String secondaryText, Integer id, JSONObject data, boolean includeTemplateData)
            throws JSONException {
        String methodName = "makeListItemJson";
        logger.methodEntry(methodName);

        // For every item but the first, templateData stays null. In org.json, putting null removes
        // the key, so those items have no templateData entry at all.
        JSONObject templateData = null;
        if (includeTemplateData) {
            //For the first item we need to include the entire template data
            templateData = data;
        }

        JSONObject optionsJson = new JSONObject();
        optionsJson.put(TAG_PRIMARY_TEXT, primaryText);
        optionsJson.put(TAG_SECONDARY_TEXT, secondaryText);
        optionsJson.put(TAG_ID, id);
        optionsJson.put(TAG_TEMPLATE_DATA, templateData);

        logger.logi(methodName, "making a new list item with " + optionsJson.toString());

        return optionsJson;
    }

    /**
     * Helper method to add options template and options properties to the model
     * @param templateData
     * @throws JSONException
     */
    private void addOptionTemplates(JSONObject templateData) throws JSONException {
        String methodName = "addOptionTemplates";
        logger.methodEntry(methodName);
        templateData.put(TAG_LIST_TOKEN, "smarthome_scan_to_cook_options_template.json");
        templateData.put(TAG_OPTIONS_TEMPLATE, "smarthome_scan_to_cook_options_template.json");
    }


    /**
     * Returns SmartHomeDevice from the context. It handles both list and device type from the context
     * @param context
     * @return SmartHomeDevice
     */
    private SmartHomeDevice getSmartHomeDeviceFromDirectiveContext(SmartHomeDirectiveContext context) {
        // Returns null when there is no data, when the list is empty, when the type is
        // unsupported, or when a cast fails.
        String methodName = "getSmartHomeDeviceFromDirectiveContext";
        SmartHomeDevice shd = null;

        if (context.getData() == null) {
            logger.loge(methodName, "NULL data passed in context to renderer");
            shd = null;
        } else {
            try {
                if (context.getData() instanceof SmartHomeDevice) {
                    shd = (SmartHomeDevice)context.getData();
                } else if (context.getData() instanceof List) {
                    List<? extends BaseSmartHomeEntity> entityList = (List<? extends BaseSmartHomeEntity>)context.getData();
                    if (entityList.size() > 0) {
                        // Only the first entity is used. If it is not a SmartHomeDevice, the cast
                        // throws, the exception is caught below, and null is returned.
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
