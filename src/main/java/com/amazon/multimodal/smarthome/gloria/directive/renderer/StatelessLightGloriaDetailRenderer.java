/*
 * Builds display models for V2 smart-home devices whose appliance type maps to a light, switch or
 * smart plug target type. canRender applies the same type test as the stateful renderer but
 * requires isV2, and createModel picks either a detail model (v2 template plus JSON node) or a
 * navigate model holding an updateScreen(...) script. Intensity support comes from the device's
 * actions list rather than its capabilities, and no live power or brightness value is sent; the
 * navigate payload only adds a generic error when the device reports a state error. Both paths
 * fetch the device through a helper that gives null for missing or wrong-type data, and in that
 * case they return null.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.DeviceActionsInterface;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.StatelessLightGloriaDetailRendererData;
import com.amazon.multimodal.smarthome.gloria.directive.utils.RendererUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

/**
 * Implementation of {@link GloriaRenderer} to create Gloria Model for Stateless light device
 */

public class StatelessLightGloriaDetailRenderer implements GloriaRenderer {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ", StatelessLightGloriaDetailRenderer.class.getSimpleName());
    private static final String TEMPLATE_NAME = "smarthome_v2_template.json";
    /**
     * Serialized navigate data fills the placeholder, so JSON text J becomes "updateScreen(J);".
     */
    private static final String JAVASCRIPT_STRING_FORMAT = "updateScreen(%s);";

    @Override
    public boolean canRender(final SmartHomeDirectiveContext context){
        final String methodName = "canRender";
        logger.methodEntry(methodName);
        boolean canRender = false;
        // instanceof is false for null, so missing data also lands here and the result stays
        // false.
        if (!(context.getData() instanceof SmartHomeDevice)) {
            logger.logd(methodName, "data not SmartHomeDevice");
        } else {
            final SmartHomeDevice smartHomeDevice = (SmartHomeDevice) context.getData();
            // Only V2 devices qualify, which keeps this renderer from claiming the V3 devices
            // handled by the stateful renderer.
            if (smartHomeDevice.isV2()) {
                TargetType targetType = TargetType.fromApplianceType(ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType()));
                logger.logd(methodName, "Entity target type: " + targetType);
                if (targetType.equals(TargetType.LIGHT) ||
                        targetType.equals(TargetType.SWITCH) ||
                        targetType.equals(TargetType.SMART_PLUG)) {
                    canRender = true;
                }
            }
        }
        return canRender;
    }

    @Override
    public GloriaModel createModel(final SmartHomeDirectiveContext context) {
        // Non-update directives build the full page; update directives only produce a refresh
        // script.
        return !context.isUpdateDirective()
                ? createDetailModel(context)
                : createNavigateModel(context);
    }

    private GloriaModel createDetailModel(final SmartHomeDirectiveContext context){
        GloriaModel gloriaModel = null;
        // Null here means missing or wrong-type data, and the method then returns null.
        final SmartHomeDevice smartHomeDevice = getSmartHomeDeviceFromDirectiveContext(context);
        if (smartHomeDevice != null) {
            final String devicename = smartHomeDevice.getName();
            logger.logd("createDetailModel", "EnityId: " + smartHomeDevice.getEntityId());
            // The min and max button texts and the secondary text are set only on this path; the
            // navigate data leaves them out.
            final StatelessLightGloriaDetailRendererData.Builder detailPageBuilder =
                    new StatelessLightGloriaDetailRendererData.Builder(context.getListIdentifier(), context.getToken(), "1")
                            .withWidgetName(smartHomeDevice.getName())
                            .withIsIntensitySupported(isIntensitySupported(smartHomeDevice))
                            .withOnButtonValue(context.getContext().getString(R.string.state_checked_text))
                            .withOffButtonValue(context.getContext().getString(R.string.state_unchecked_text))
                            .withTargetType(smartHomeDevice.getCurrentApplianceType())
                            .withEntityId(smartHomeDevice.getEntityId())
                            .withSecondaryText(RendererUtils.getSecondaryText(context.getContext(), TargetType.convertToEnum(smartHomeDevice.getCurrentApplianceType()), smartHomeDevice))
                            .withMinButtonText(context.getContext().getString(R.string.stateless_min_button))
                            .withMaxButtonText(context.getContext().getString(R.string.stateless_max_button));

            final StatelessLightGloriaDetailRendererData gloriaDetailRendererData = detailPageBuilder.build();
            ObjectMapper oMapper = new ObjectMapper();
            try {
                final TemplateProperties templateProperties = new TemplateProperties.Builder(
                        new SmartHomeTemplateName(TEMPLATE_NAME, context.getContext()), context.getContext())
                        .withGoBack(true)
                        .build();
                // The device name and token come first, followed by the builder data converted by
                // Jackson into an ObjectNode, the constant 1 and the v2 template properties.
                gloriaModel = new GloriaModel(
                        devicename,
                        context.getToken(),
                        oMapper.convertValue(gloriaDetailRendererData, ObjectNode.class),
                        1,
                        templateProperties
                );
            } catch (IOException e){
                logger.loge(
                        "createDetailModel",
                        "Error while reading resource config file. Failed to build template for Directive."
                );
                // Null on a template read failure lets the caller tell that no model was built.
                gloriaModel = null;
            }
        }
        return gloriaModel;
    }

    /**
     * Reuses the detail data class with a smaller set of fields, and sends an error message when
     * the device has a state error.
     */
    private GloriaModel createNavigateModel(final SmartHomeDirectiveContext context) {
        final String methodName = "createNavigateModel";
        // Starts empty so that a serialization failure still yields a model carrying an empty
        // script.
        String javascriptString = "";
        GloriaModel gloriaModel = null;
        final SmartHomeDevice smartHomeDevice = getSmartHomeDeviceFromDirectiveContext(context);
        if (smartHomeDevice != null) {
            final StatelessLightGloriaDetailRendererData.Builder detailPageBuilder =
                    new StatelessLightGloriaDetailRendererData.Builder(context.getListIdentifier(), context.getToken(), "1")
                            .withWidgetName(smartHomeDevice.getName())
                            .withIsIntensitySupported(isIntensitySupported(smartHomeDevice))
                            .withOnButtonValue(context.getContext().getString(R.string.state_checked_text))
                            .withOffButtonValue(context.getContext().getString(R.string.state_unchecked_text))
                            .withTargetType(smartHomeDevice.getCurrentApplianceType())
                            .withEntityId(smartHomeDevice.getEntityId());
            if (smartHomeDevice.getStateError() != null) {
                logger.logi(methodName, "Device state error not null");
                // Any non-null state error gets the generic message; unlike the stateful renderer,
                // there is no consent-specific text.
                detailPageBuilder.withErrorMessage(context.getContext().getResources().getString(R.string.detail_page_generic_error));
            }
            final StatelessLightGloriaDetailRendererData gloriaNavigateRendererData = detailPageBuilder.build();
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // The data object is first converted to a tree and then written as a string;
                // conversion errors are not JsonProcessingException, so only the write step is
                // covered by the catch.
                ObjectNode objectNode = objectMapper.convertValue(gloriaNavigateRendererData, ObjectNode.class);
                javascriptString = String.format(JAVASCRIPT_STRING_FORMAT, objectMapper.writeValueAsString(objectNode));
                logger.logd(methodName, "javascriptString: " + javascriptString);
            } catch (JsonProcessingException e) {
                logger.loge(methodName,"Error creating navigate script", e);
            }
            // The token fills both leading arguments, and no template properties are passed.
            gloriaModel = new GloriaModel(
                    context.getToken(),
                    context.getToken(),
                    javascriptString,
                    1,
                    null
            );

        }
        return gloriaModel;
    }

    private SmartHomeDevice getSmartHomeDeviceFromDirectiveContext(final SmartHomeDirectiveContext context) {
        final String methodName = "getSmartHomeDeviceFromDirectiveContext";
        SmartHomeDevice smartHomeDevice = null;
        // The null check is redundant with instanceof but keeps both cases on the same warning
        // path.
        if (context.getData() == null || !(context.getData() instanceof SmartHomeDevice)) {
            logger.logw(methodName, "NULL data passed in context to renderer");
        } else {
            smartHomeDevice = (SmartHomeDevice) context.getData();
        }
        return smartHomeDevice;
    }

    /**
     * Returns false for a null or empty actions list; otherwise true only if the list holds the
     * set-percentage action string, so a device listing only other actions gets false.
     */
    private boolean isIntensitySupported(final SmartHomeDevice smartHomeDevice) {
        final List<String> actions = smartHomeDevice.getActions();
        if ((actions == null || actions.size() <= 0)){
            return false;
        }
        return actions.contains(DeviceActionsInterface.SET_PERCENTAGE.getDeviceAction());
    }
}
