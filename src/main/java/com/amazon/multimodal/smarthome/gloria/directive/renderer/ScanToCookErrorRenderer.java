/*
 * Renders the oven scan-to-cook error page for a single smart home device. canRender requires a
 * device that can be resolved from the context data and a list token naming the scan-to-cook error
 * template. createModel builds TemplateProperties, or takes them from the caller, and
 * createDetailModel then maps the device's state error code to title and body strings found by
 * reflection over the string resource class. It adds a hint for two error codes and puts
 * everything into a GloriaModel. createDetailModel uses the device without a null check, so it
 * relies on canRender having found one.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import android.content.Context;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.utils.WakewordRetrieverUtils;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeColors;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.ScanToCookErrorRendererData;
import com.amazon.multimodal.smarthome.oven.R;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class ScanToCookErrorRenderer implements GloriaRenderer {

    private static final SHLogger logger = new SHLogger("Oven ", ScanToCookErrorRenderer.class.getSimpleName());
    private static final String ORDINAL = "1";
    /**
     * Resource names are these prefixes plus the error code's string form. For example, code
     * DOOR_OPEN looks up SmartOvenMessage_Title_DOOR_OPEN and SmartOvenMessage_Body_DOOR_OPEN.
     */
    private static final String ERROR_TITLE_RESOURCE_PREFIX = "SmartOvenMessage_Title_";
    private static final String ERROR_BODY_RESOURCE_PREFIX = "SmartOvenMessage_Body_";
    /**
     * Supplied by the constructor; only its token template extraction is used here.
     */
    private RendererHelperInterface rendererHelper;

    public ScanToCookErrorRenderer(RendererHelperInterface rendererHelper) {
        this.rendererHelper = rendererHelper;
    }

    /**
     * The method will be invoked to determine if this Renderer can render the Directive provided
     *
     * @param context DirectiveContext
     * @return true, if Directive can be rendered as Scan To Cook Error page, false otherwise
     */
    @Override
    public boolean canRender(SmartHomeDirectiveContext context) {
        final String functionName = "canRender";
        boolean canRenderResult = false;
        // The device lookup comes first, so a directive with the right template but no usable
        // device is rejected.
        SmartHomeDevice entity = getSmartHomeDeviceFromDirectiveContext(context);
        if (entity == null) {
            logger.loge(functionName, "Smart home device not found, cannot render");
        } else if ("smarthome_scan_to_cook_error_template.json".equals(rendererHelper.extractTemplateFromListToken(context.getToken()))) {
            logger.logi(functionName, "Scan to Cook Error Directive Identified");
            canRenderResult = true;
        }
        return canRenderResult;
    }


    @Override
    public GloriaModel createModel(SmartHomeDirectiveContext context) {
        // Build template
        GloriaModel directiveModel;
        try {
            // Back navigation is disabled for this page. An IOException while building the
            // template makes createModel return null.
            TemplateProperties templateProperties = new TemplateProperties.Builder(
                    new SmartHomeTemplateName("smarthome_scan_to_cook_error_template.json", context.getContext()), context.getContext())
                    .withGoBack(false)
                    .build();

            directiveModel = createDetailModel(context, templateProperties);
        } catch (IOException e) {
            logger.loge("createModel",
                    "Error while reading resource config file. Failed to build template for Directive.");
            directiveModel = null;
        }

        return directiveModel;
    }

    /**
     * Overload for callers that already hold TemplateProperties; it skips the template build, so
     * that step can never produce a null result.
     */
    public GloriaModel createModel(SmartHomeDirectiveContext context, TemplateProperties templateProperties) {
        return createDetailModel(context, templateProperties);
    }

    private GloriaModel createDetailModel(SmartHomeDirectiveContext directiveContext, TemplateProperties templateProperties) {
        Context context = directiveContext.getContext();
        ScanToCookErrorRendererData entityObjectModel;
        SmartHomeDevice entity = getSmartHomeDeviceFromDirectiveContext(directiveContext);
        try {
            // Requires the device to carry a state error; the string form of its code selects the
            // resources.
            String errorName = entity.getStateError().getCode().toString();
            Field messageTitleResourceField = R.string.class.getDeclaredField(ERROR_TITLE_RESOURCE_PREFIX + errorName);
            Field messageBodyResourceField = R.string.class.getDeclaredField(ERROR_BODY_RESOURCE_PREFIX + errorName);
            // The fields are static ints, so the object argument to getInt is ignored.
            int messageTitleResourceId = messageTitleResourceField.getInt(messageTitleResourceField);
            int messageBodyResourceId = messageBodyResourceField.getInt(messageBodyResourceField);
            String defaultWakeWord = context.getString(R.string.wakeword_default);
            // Title and body each take one format argument: the wakeword that
            // WakewordRetrieverUtils returns when given the default wakeword resource.
            String messageTitle = String.format(context.getString(messageTitleResourceId), WakewordRetrieverUtils.getInstance(context)
                    .getWakeword(defaultWakeWord));
            String messageBody = String.format(context.getString(messageBodyResourceId), WakewordRetrieverUtils.getInstance(context)
                    .getWakeword(defaultWakeWord));
            // The hint stays empty for every code except ALREADY_IN_OPERATION and DOOR_OPEN. Each
            // of those uses its own try-saying string filled with the mic symbol and the wakeword.
            String hintText = "";
            if (ErrorInfo.getErrorCodeFromErrorString(errorName).equals(ErrorInfo.ErrorCode.ALREADY_IN_OPERATION)) {
                hintText = context.getResources()
                        .getString(R.string.Telemetry_Try_Saying,
                                context.getString(R.string.hints_mic_symbol),
                                WakewordRetrieverUtils.getInstance(context)
                                        .getWakeword(context.getString(R.string.wakeword_default))
                        );
                // The ALREADY_IN_OPERATION hint is built first and kept only when this WeblabUtil
                // check returns true; otherwise it is cleared.
                if (!WeblabUtil.IS_WEBLAB_ENABLED(directiveContext.getContext(), "SMARTHOME_DEVICE_SHOW_ME_MY_OVEN_HINT_259715")) {
                    hintText = "";
                }
            } else if (ErrorInfo.getErrorCodeFromErrorString(errorName).equals(ErrorInfo.ErrorCode.DOOR_OPEN)) {
                hintText = context.getResources()
                        .getString(R.string.ScanToCook_Try_Saying,
                                context.getString(R.string.hints_mic_symbol),
                                WakewordRetrieverUtils.getInstance(context)
                                        .getWakeword(context.getString(R.string.wakeword_default))
                        );
            }
            entityObjectModel = new ScanToCookErrorRendererData.Builder(
                    directiveContext.getListIdentifier(), directiveContext.getToken(), ORDINAL)
                    .withMessageTitle(messageTitle)
                    .withMessageBody(messageBody)
                    .withBackgroundColor(getBackgroundColor())
                    .withHintText(hintText)
                    .build();

        } catch (NoSuchFieldException | IllegalAccessException e) {
            logger.loge("createDetailModel", "Error while getting error strings" + e.toString());
            entityObjectModel = new ScanToCookErrorRendererData.Builder(
                    directiveContext.getListIdentifier(), directiveContext.getToken(), ORDINAL)
                    .withMessageTitle(directiveContext.getContext().getString(R.string.detail_page_generic_error))
                    .withBackgroundColor(getBackgroundColor())
                    .build();
        }

        // Build data
        ObjectNode directiveDataObj = entityObjectModel.toJson();

        // Build and return model
        return new GloriaModel(directiveContext.getToken(), directiveContext.getToken(), directiveDataObj, 1, templateProperties);
    }

    /**
     * Accepts either a SmartHomeDevice or a List, from which the first element is taken. Null
     * data, an empty list or any other type returns null.
     */
    private SmartHomeDevice getSmartHomeDeviceFromDirectiveContext(SmartHomeDirectiveContext context) {
        // extract SmartHomeDevice data from context
        final String functionName = "getSmartHomeDeviceFromDirectiveContext";
        SmartHomeDevice entity = null;
        if (context.getData() == null) {
            logger.loge(functionName, "NULL data passed in context to renderer");
        } else {
            try {
                if (context.getData() instanceof SmartHomeDevice) {
                    entity = (SmartHomeDevice) context.getData();
                } else if (context.getData() instanceof List) {
                    // Raw unchecked cast. If the first element is not a SmartHomeDevice, the
                    // ClassCastException is caught below and null is returned.
                    List<BaseSmartHomeEntity> entitiesList = (List) context.getData();
                    if (entitiesList.size() > 0) {
                        entity = (SmartHomeDevice) entitiesList.get(0);
                    } else {
                        logger.loge(functionName, "Entity list is empty");
                    }
                } else {
                    logger.loge(functionName, "Unsupported data passed in context to renderer");
                }

            } catch (Exception e) {
                logger.logw(functionName, "Invalid data passed in context to renderer");
            }
        }
        return entity;
    }

    /**
     * The success model and the fallback model both use this one fixed colour.
     */
    private String getBackgroundColor() {
        return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_BLUE_600;
    }
}
