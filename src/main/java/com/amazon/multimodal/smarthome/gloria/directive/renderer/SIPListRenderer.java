/*
 * Renders the entity list on the SIP page. canRender accepts non-update directives whose token
 * names sip_list_template.json, and createModel turns the context's data list into numbered
 * ListItems inside a RenderListGloriaModel with bindings. An adapter from ListItemAdapterFactory
 * converts each entity, and the navigation type's maximum caps how many are shown. The shared
 * EntityBackgroundMap is re-initialised with the context's entity data on every createModel call,
 * before any item is built.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import com.amazon.multimodal.gloria.listrenderer.ListItem;
import com.amazon.multimodal.gloria.listrenderer.ListPage;
import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.model.RenderListGloriaModel;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.backgrounds.EntityBackgroundMap;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings.SIPBindingsAdapter;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.listitem.ListItemAdapter;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.listitem.ListItemAdapterFactory;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A renderer to render list of entities on the SIP page.
 */
public class SIPListRenderer implements GloriaRenderer {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ", SIPListRenderer.class.getSimpleName());
    /**
     * Used both as the list page type and as the model's list identifier.
     */
    private static final String SIP_LIST_ID = "SH-DASH-LIST";
    private static final String SIP_LIST_TEMPLATE = "sip_list_template.json";

    /**
     * Obtained from EntityBackgroundMap.getInstance(), so it is shared, and createModel re-inits
     * it for each directive.
     */
    private EntityBackgroundMap entityBackgroundMap;

    public SIPListRenderer() {
        entityBackgroundMap = EntityBackgroundMap.getInstance();
    }

    @Override
    public boolean canRender(SmartHomeDirectiveContext directiveContext) {
        boolean canRender = false;
        // Null contexts and update directives are both rejected, so updates to this list never go
        // through this renderer.
        if (directiveContext == null) {
            logger.logw("canRender", "Null Directive Context received. Ignoring");
        } else if (SIP_LIST_TEMPLATE.equals(DirectiveHandlerUtils.getInstance().extractTemplateFromListToken(directiveContext.getToken())) && !directiveContext.isUpdateDirective()) {
            logger.logd("canRender", "Supported event identified");
            canRender = true;
        }
        return canRender;
    }

    @Override
    public GloriaModel createModel(SmartHomeDirectiveContext directiveContext) {
        if (directiveContext.getData() != null && !(directiveContext.getData() instanceof List)) {
            logger.loge("createModel", "Unsupported data passed with context. Dropping directive");
            return null;
        }
        // getData() is what gets cast and iterated; a null result produces an empty item list
        // rather than an error.
        List dataList = (List) directiveContext.getData();
        // Runs before the items are built, so the shared background map holds this directive's
        // entities while adapters create list items.
        initEntityBackgroundMap(directiveContext);
        List<ListItem> listItems = getListItemsFromDataList(dataList, directiveContext);
        ListPage listpage = ListPage.builder().listItems(listItems).listType(SIP_LIST_ID).build();
        GloriaModel sipDevicesListGloriaModel;
        try {
            // goBack is enabled here, unlike in the oven detail, and building
            // SmartHomeTemplateName reads its resource config and can throw IOException.
            TemplateProperties templateProperties = new TemplateProperties
                    .Builder(new SmartHomeTemplateName(SIP_LIST_TEMPLATE, directiveContext.getContext()), directiveContext.getContext())
                    .withGoBack(true).build();
            // listItems.size() fills every count argument, so the counts reflect the items
            // actually produced after capping and skipping; for example, 8 entities capped at 5
            // give 5.
            sipDevicesListGloriaModel = new RenderListGloriaModel(SIP_LIST_ID, directiveContext.getToken(), listpage, 1, listItems.size(), 1, listItems.size(), listItems.size(), 1, "SH_SIP", templateProperties);
            ((RenderListGloriaModel) sipDevicesListGloriaModel).setBindings(new SIPBindingsAdapter(directiveContext).toArrayNode());
        } catch (IOException e) {
            logger.loge("createModel", "Error while reading resource config file. Failed to build template for Directive.");
            sipDevicesListGloriaModel = null;
        }
        return sipDevicesListGloriaModel;
    }

    /**
     * The ordinal starts at 1 and advances only when an adapter yields an item, so skipped entries
     * take no slot. With a cap of 3 and entities a, b (no adapter), c, d, e: a gets 1, c gets 2, d
     * gets 3, and e stops the loop because 4 exceeds 3.
     */
    private List<ListItem> getListItemsFromDataList(List dataList, SmartHomeDirectiveContext directiveContext) {
        List<ListItem> listItems = new LinkedList<>();
        if (dataList != null && dataList.size() > 0) {
            int ordinal = 1;
            int maxNumberOfDevice = getMaxNumberOfDevice(directiveContext);

            for (Object data : dataList) {
                if (ordinal <= maxNumberOfDevice) {
                    ListItemAdapter listItemAdapter = ListItemAdapterFactory.getListItemAdapter(data);
                    if (listItemAdapter != null) {
                        ListItem listItem = listItemAdapter.getListItem(directiveContext, ordinal);
                        if (listItem != null) {
                            listItems.add(listItem);
                            ordinal++;
                        }
                    }
                } else {
                    break;
                }
            }
        }

        return listItems;
    }

    /**
     * Casts the template data to SIPTemplateContext, and a null navigation type means no cap,
     * expressed as Integer.MAX_VALUE. It is called only for a non-empty list.
     */
    private int getMaxNumberOfDevice(SmartHomeDirectiveContext directiveContext) {
        int maxNumberOfDevice;
        SIPTemplateContext SIPTemplateContext = (SIPTemplateContext) directiveContext.getTemplateData();
        SIPNavigationType navigationType = SIPTemplateContext.getNavigationType();
        if (navigationType != null) {
            logger.logi("getMaxNumberOfDevice", "Maximum number of device: " + navigationType.getMaxItems());
            maxNumberOfDevice = navigationType.getMaxItems();
        } else {
            maxNumberOfDevice = Integer.MAX_VALUE;
        }

        return maxNumberOfDevice;
    }

    private void initEntityBackgroundMap(SmartHomeDirectiveContext directiveContext) {
        entityBackgroundMap.init(directiveContext.getContext(), directiveContext.getEntityData());
    }
}
