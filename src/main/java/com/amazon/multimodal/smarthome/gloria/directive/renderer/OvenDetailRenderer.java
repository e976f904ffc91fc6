/*
 * Renders the detail view of a single V3 oven. canRender accepts a context whose device is a V3
 * appliance of target type OVEN and whose token names smarthome_oven_template.json, and
 * createModel turns that device into template data. OvenTelemetryTextGenerator derives every
 * display text from the device. The directive type decides whether the result is raw JSON for a
 * detail view or an updateTelemetry JavaScript call for navigation, and failures are logged and
 * return null.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.gloria.utils.GloriaJavascriptUtil;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.data.OvenTelemetryTextGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeColors;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.helper.RendererHelperInterface;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.OvenDetailRendererData;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

/**
 * Renderer for the Oven detail view.
 */
public class OvenDetailRenderer implements GloriaRenderer {

    private static final SHLogger logger = new SHLogger("Oven ", OvenDetailRenderer.class.getSimpleName());

    /**
     * Compared with the template name pulled from the directive token; any other template makes
     * canRender return false.
     */
    private static final String TEMPLATE_OVEN = "smarthome_oven_template.json";
    /**
     * The detail view shows one device, so its list data always carries ordinal "1".
     */
    private static final String ORDINAL = "1";
    /**
     * Wraps the JavaScript object built for navigate directives; for an object string X the result
     * is updateTelemetry('X');
     */
    private static final String JAVASCRIPT_STRING_FORMAT = "updateTelemetry('%s');";
    /**
     * Supplies extractTemplateFromListToken, which both gates canRender and names the template
     * built in createModel.
     */
    private RendererHelperInterface rendererHelper;

    public OvenDetailRenderer(RendererHelperInterface rendererHelper) {
        this.rendererHelper = rendererHelper;
    }

    @Override
    public boolean canRender(SmartHomeDirectiveContext directiveContext) {
        String methodName = "canRender";
        // A null device, whether it comes from null, empty or unsupported data, rejects the
        // context before any type check.
        SmartHomeDevice cookingDevice = getSmartHomeDeviceFromDirectiveContext(directiveContext);
        if(null == cookingDevice) {
            logger.loge(methodName, "Smart home device not found, cannot render");
            return false;
        }

        // Devices that are not V3 always fall through to false.
        if(cookingDevice.isV3()) {
            logger.logi(methodName, "V3 device");
            // Maps the device's current appliance type to an ApplianceType enum and then to a
            // TargetType; only OVEN passes the check below.
            TargetType entityTargetType = TargetType.fromApplianceType(ApplianceType.convertToEnum(cookingDevice.getCurrentApplianceType()));
            logger.logd(methodName, "Entity target type: " + entityTargetType);
            logger.logi("TemplateName", rendererHelper.extractTemplateFromListToken(directiveContext.getToken()));
            if (entityTargetType.equals(TargetType.OVEN) && TEMPLATE_OVEN.equals(rendererHelper.extractTemplateFromListToken(directiveContext.getToken()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public GloriaModel createModel(SmartHomeDirectiveContext directiveContext) {
        GloriaModel ovenDetailGloriaModel = null;
        try {
            // Building SmartHomeTemplateName opens its resource config asset, and that is the
            // IOException the catch handles; goBack is disabled for the oven detail.
            TemplateProperties templateProperties = new TemplateProperties.Builder(new SmartHomeTemplateName(
                    rendererHelper.extractTemplateFromListToken(directiveContext.getToken()), directiveContext.getContext()), directiveContext.getContext())
                    .withGoBack(false).build();
            ovenDetailGloriaModel = createDetailModel(directiveContext, templateProperties);
        } catch (IOException e) {
            logger.loge("createModel", "Error while reading resource config file. Failed to build template for Directive.");
        }
        return ovenDetailGloriaModel;
    }

    /**
     * Lets a caller supply ready-made TemplateProperties, which skips building the template name
     * and the IOException that can come with it.
     */
    public GloriaModel createModel(SmartHomeDirectiveContext directiveContext, TemplateProperties templateProperties) {
        return createDetailModel(directiveContext, templateProperties);
    }

    private GloriaModel createDetailModel(SmartHomeDirectiveContext directiveContext, TemplateProperties templateProperties) {
        GloriaModel ovenDetailGloriaModel = null;
        Object templateData = null;
        // No null check follows, so this must only be reached after canRender succeeded for the
        // same context, which guarantees a device.
        SmartHomeDevice smartHomeDevice = getSmartHomeDeviceFromDirectiveContext(directiveContext);

        final boolean isError = smartHomeDevice.getStateError() != null;
        // With no state error, isError is false and the message is the empty string rather than
        // null.
        final String errorMessage = smartHomeDevice.getStateError() != null ? smartHomeDevice.getStateError().getMessage() : "";

        final OvenTelemetryTextGenerator _telemetryTextMapper = new OvenTelemetryTextGenerator(smartHomeDevice, directiveContext.getContext());

        String trySayingText = "";
        // Only display the trySayingText if this not an update to a telemetry command
        if (!directiveContext.isUpdateDirective()) {
            trySayingText = _telemetryTextMapper.getTelemetryTrySayingText();
        }

        // The cooking mode is converted with toString, so the template receives it as text.
        final String cookingMode = _telemetryTextMapper.getOvenCookingMode().toString();

        // The token is passed both as the builder's token and as the list token.
        final OvenDetailRendererData ovenDetailRendererData = new OvenDetailRendererData.Builder(directiveContext.getListIdentifier(),
                directiveContext.getToken(), ORDINAL)
                .withEntityId(smartHomeDevice.getEntityId())
                .withListToken(directiveContext.getToken())
                .withCookingMode(cookingMode)
                .withOvenCookingEndTime(_telemetryTextMapper.getCookingEndTime())
                .withModeStatusText(_telemetryTextMapper.getTelemetryModeAndStatusText())
                .withProbeStatusText(_telemetryTextMapper.getTelemetryProbeText())
                .withIsError(isError)
                .withIsPause(_telemetryTextMapper.isPaused())
                .withErrorMessage(errorMessage)
                .withFoodDoneText(_telemetryTextMapper.getFinishedCookingText())
                .withTrySayingText(trySayingText)
                .withBackgroundColor(getBackgroundColor(smartHomeDevice))
                .withNotCookingMessageTitle(_telemetryTextMapper.getNotCookingMessageTitleText())
                .withNotCookingMessageBody(_telemetryTextMapper.getNotCookingMessageBodyText())
                .build();
        try {
            // For navigation, the JSON becomes a JavaScript call and templateProperties is
            // cleared, so the model is built with script data and null properties.
            if (directiveContext.getDirectiveType() == GloriaDirectiveType.NAVIGATE_DIRECTIVE) {
                ObjectNode json = ovenDetailRendererData.toJson();
                String javascriptObject = GloriaJavascriptUtil.toJavascriptObject(json);
                templateData = String.format(JAVASCRIPT_STRING_FORMAT, javascriptObject);
                templateProperties = null;
            } else if (directiveContext.getDirectiveType() == GloriaDirectiveType.DETAIL_DIRECTIVE) {
                // Detail directives get the plain JSON; any other directive type leaves
                // templateData null, yet a model is still created.
                templateData = ovenDetailRendererData.toJson();
            }
            // The token serves as both of the model's first two arguments.
            ovenDetailGloriaModel = new GloriaModel(directiveContext.getToken(), directiveContext.getToken(), templateData, 1, templateProperties);
        } catch (IOException e) {
            logger.loge("createDetailModel", "Error while reading resource config file. Failed to build template for Directive.");
        }
        return ovenDetailGloriaModel;
    }

    /**
     * Returns the single device, or the first element of a list, so [ovenA, lampB] yields ovenA;
     * null data, an empty list or any other type yields null. A first element that is not a
     * SmartHomeDevice throws ClassCastException, which is caught below and turned into null with a
     * warning.
     */
    private SmartHomeDevice getSmartHomeDeviceFromDirectiveContext(SmartHomeDirectiveContext directiveContext) {
        String methodName = "getSmartHomeDeviceFromDirectiveContext";
        SmartHomeDevice smartHomeDevice = null;

        if(directiveContext.getData() == null) {
            logger.loge(methodName, "NULL data passed in context to renderer");
        } else {
            try {
                if (directiveContext.getData() instanceof SmartHomeDevice) {
                    smartHomeDevice = (SmartHomeDevice) directiveContext.getData();
                } else if (directiveContext.getData() instanceof List) {
                    List<BaseSmartHomeEntity> devices = (List<BaseSmartHomeEntity>) directiveContext.getData();
                    if (devices.size() > 0) {
                        smartHomeDevice = (SmartHomeDevice) devices.get(0);
                    } else {
                        logger.loge(methodName, "Entity list is empty");
                    }
                } else {
                    logger.loge(methodName, "Unsupported data passed in context to renderer");
                }
            } catch(Exception ex) {
                logger.logw(methodName, "Invalid data passed in context to renderer");
            }
        }

        return smartHomeDevice;

    }

    /**
     * Ignores the device and always returns the BLUE_600 speech background reference.
     */
    private String getBackgroundColor(SmartHomeDevice smartHomeDevice) {
        return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_BLUE_600;
    }
}
