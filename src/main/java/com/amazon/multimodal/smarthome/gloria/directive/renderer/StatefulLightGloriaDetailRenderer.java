/*
 * Builds display models for V3 smart-home devices whose current appliance type maps to a light,
 * switch or smart plug target type. canRender accepts a context only when its data is such a
 * device, and createModel then branches on isUpdateDirective. A non-update context gets a full
 * detail model: static page data converted to a JSON node and paired with the v3 template. An
 * update context gets a navigate model whose payload is an updateScreen(...) script carrying live
 * power, brightness and error state. Both paths read the device from context.getData() and share
 * the static icon maps, and both return null rather than throw when the data is missing or not a
 * device.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToSecondaryTextMap;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeIcons;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.StatefulLightGloriaDetailRendererData;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.StatefulLightGloriaNavigateRendererData;
import com.amazon.multimodal.smarthome.gloria.directive.utils.RendererUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link GloriaRenderer} to create Gloria Model for Stateful light device
 */
public class StatefulLightGloriaDetailRenderer implements GloriaRenderer {
    private static final String TEMPLATE_NAME = "smarthome_v3_template.json";
    /**
     * The serialized navigate data is dropped into the placeholder, so JSON text J becomes the
     * script "updateScreen(J);".
     */
    private static final String JAVASCRIPT_STRING_FORMAT = "updateScreen(%s);";
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ",
            StatefulLightGloriaDetailRenderer.class.getSimpleName());
    /**
     * Power button icons keyed by appliance type, filled once in the static block and only read
     * afterwards. UNDEFINED falls back to the light icons. A type with no entry makes get return
     * null, and that null is passed on to the builder as the icon.
     */
    private static final Map<ApplianceType, String> POWER_ON_ICONS;
    private static final Map<ApplianceType, String> POWER_OFF_ICONS;
    static {
        POWER_ON_ICONS = new HashMap<>();
        POWER_ON_ICONS.put(ApplianceType.LIGHT, SmartHomeIcons.F_IC_SMART_LIGHT_ON_72dp);
        POWER_ON_ICONS.put(ApplianceType.SWITCH, SmartHomeIcons.F_IC_SMART_SWITCH_ON_72dp);
        POWER_ON_ICONS.put(ApplianceType.SMARTPLUG, SmartHomeIcons.F_IC_SMART_PLUG_ON_72dp);
        POWER_ON_ICONS.put(ApplianceType.UNDEFINED, SmartHomeIcons.F_IC_SMART_LIGHT_ON_72dp);
        POWER_OFF_ICONS = new HashMap<>();
        POWER_OFF_ICONS.put(ApplianceType.LIGHT, SmartHomeIcons.F_IC_SMART_LIGHT_72dp);
        POWER_OFF_ICONS.put(ApplianceType.SWITCH, SmartHomeIcons.F_IC_SMART_SWITCH_72dp);
        POWER_OFF_ICONS.put(ApplianceType.SMARTPLUG, SmartHomeIcons.F_IC_SMART_PLUG_72dp);
        POWER_OFF_ICONS.put(ApplianceType.UNDEFINED, SmartHomeIcons.F_IC_SMART_LIGHT_72dp);
    }

    @Override
    public boolean canRender(final SmartHomeDirectiveContext context){
        final String methodName = "canRender";
        boolean canRender = false;
        // instanceof is false for null, so missing data yields false without a separate null
        // check.
        if (context.getData() instanceof SmartHomeDevice) {
            final SmartHomeDevice smartHomeDevice = (SmartHomeDevice) context.getData();
            if (smartHomeDevice.isV3()) {
                logger.logi(methodName, "V3 device");
                // The appliance type string is converted to an ApplianceType and then mapped to a
                // TargetType, which is what the accepted set below is checked against.
                TargetType targetType = TargetType.fromApplianceType(ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType()));
                logger.logd(methodName, "Entity target type: " + targetType);
                // Only these three target types are accepted; any other type, or a non-V3 device,
                // leaves the result false.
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
    public GloriaModel createModel(final SmartHomeDirectiveContext context){
        // Update directives produce only a refresh script for a page that is already shown; all
        // other directives build the full templated page.
        return context.isUpdateDirective() ?
                createNavigateModel(context)
                : createDetailModel(context);
    }

    /**
     * Returns null if the data is not a SmartHomeDevice or if the template resource cannot be
     * read.
     */
    private GloriaModel createDetailModel(final SmartHomeDirectiveContext context){
        final String methodName = "createDetailModel";
        GloriaModel gloriaModel = null;
        if (context.getData() == null || !(context.getData() instanceof SmartHomeDevice)) {
            logger.logw(methodName, "NULL data passed in context to renderer");
        } else {
            final SmartHomeDevice smartHomeDevice = (SmartHomeDevice) context.getData();
            final String devicename = smartHomeDevice.getName();

            // getDetailRendererData repeats the type check, so the data it returns is non-null on
            // this branch.
            final StatefulLightGloriaDetailRendererData gloriaDetailRendererData = getDetailRendererData(context);
            try {
                // Building the template properties reads a resource and can throw IOException,
                // which is handled below; withGoBack(true) is set on the page.
                final TemplateProperties templateProperties = new TemplateProperties.Builder(
                        new SmartHomeTemplateName(TEMPLATE_NAME, context.getContext()), context.getContext())
                        .withGoBack(true)
                        .build();
                ObjectMapper oMapper = new ObjectMapper();
                // The device name and token come first, and Jackson converts the renderer data
                // into an ObjectNode through its bean properties, followed by the constant 1 and
                // the template properties.
                gloriaModel = new GloriaModel(
                        devicename,
                        context.getToken(),
                        oMapper.convertValue(gloriaDetailRendererData, ObjectNode.class),
                        1,
                        templateProperties
                );
            } catch (IOException e) {
                logger.loge(methodName,"Error while reading resource config file. Failed to build template for Directive.");
                // Null tells the caller that no model could be built.
                gloriaModel = null;
            }
        }
        return gloriaModel;
    }

    private GloriaModel createNavigateModel(final SmartHomeDirectiveContext context) {
        GloriaModel gloriaModel = null;
        final String methodName = "createNavigateModel";
        logger.methodEntry(methodName);
        // Starts empty so that a serialization failure still yields a model, with an empty script.
        String javascriptString = "";
        final SmartHomeDevice smartHomeDevice = getDeviceFromContext(context);
        if (smartHomeDevice != null) {
            final StatefulLightGloriaNavigateRendererData gloriaNavRendererData = getNavigateRendererData(context);
            ObjectMapper oMapper = new ObjectMapper();
            try {
                // The builder's toJson output is serialized here, not the builder data object
                // itself as in the detail path.
                javascriptString = String.format(JAVASCRIPT_STRING_FORMAT, oMapper.writeValueAsString(gloriaNavRendererData.toJson()));
                logger.logd(methodName, "javascriptString: " + javascriptString);
            } catch (JsonProcessingException e) {
                logger.loge(methodName,"Error while creating javascript", e);
            }
            // The token fills both leading arguments, and no template properties are passed,
            // unlike the detail path.
            gloriaModel = new GloriaModel(
                    context.getToken(),
                    context.getToken(),
                    javascriptString,
                    1,
                    null
            );
            // Exit is logged only when a device was found; the null path returns without it.
            logger.methodExit(methodName);
        }
        return gloriaModel;
    }

    private SmartHomeDevice getDeviceFromContext(SmartHomeDirectiveContext context) {
        final String methodName = "getDeviceFromContext";
        SmartHomeDevice smartHomeDevice = null;
        // Null data and data of another type are both treated as invalid and give a null device.
        if (context.getData() == null || !(context.getData() instanceof SmartHomeDevice)) {
            logger.loge(methodName,"Invalid data passed in context to renderer");
        } else {
            smartHomeDevice = (SmartHomeDevice) context.getData();
        }
        return smartHomeDevice;
    }

    /**
     * Assembles the static page content: name, brightness support flag, power icons, state texts,
     * secondary text, icon drawable and localized device type. Current power and brightness are
     * not included here; they arrive through the navigate data. Returns null for non-device data.
     */
    private StatefulLightGloriaDetailRendererData getDetailRendererData(final SmartHomeDirectiveContext context) {
        final String methodName = "getDetailRendererData";
        logger.methodEntry(methodName);
        StatefulLightGloriaDetailRendererData gloriaDetailRendererData = null;
        if (!(context.getData() instanceof SmartHomeDevice)) {
            logger.loge(methodName,"Incorrect data type to Renderer in context");
        } else {
            final SmartHomeDevice smartHomeDevice = (SmartHomeDevice) context.getData();
            final StatefulLightGloriaDetailRendererData.Builder detailPageBuilder =
                    new StatefulLightGloriaDetailRendererData.Builder(context.getListIdentifier(), context.getToken(), "1");
            // Brightness support is decided by whether the device lists the
            // Alexa.BrightnessController capability.
            final boolean isIntensitySupported = smartHomeDevice.isCapabilitySupported("Alexa.BrightnessController");
            // The appliance type string is converted to an enum separately for each field that
            // needs it.
            final StatefulLightGloriaDetailRendererData.Builder builder = detailPageBuilder.withWidgetName(smartHomeDevice.getName())
                    .withIsIntensitySupported(isIntensitySupported)
                    .withPowerOnButtonicon(POWER_ON_ICONS.get(ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType())))
                    .withPowerOffButtonIcon(POWER_OFF_ICONS.get(ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType())))
                    .withTargetType(smartHomeDevice.getCurrentApplianceType())
                    .withEntityId(smartHomeDevice.getEntityId())
                    .withStateCheckedText(context.getContext().getString(R.string.state_checked_text))
                    .withStateUncheckedText(context.getContext().getString(R.string.state_unchecked_text))
                    .withSecondaryText(RendererUtils.getSecondaryText(context.getContext(), TargetType.convertToEnum(smartHomeDevice.getCurrentApplianceType()), smartHomeDevice))
                    .withIconDrawable(RendererUtils.getIconDrawrableStringFromApplianceType(ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType())))
                    .withDeviceTypeLocalized(ApplianceTypeToSecondaryTextMap.get().getSecondaryTextFromApplianceType(context.getContext(), ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType())));

            logger.methodExit(methodName);
            // The data is built after the exit log, so the log line does not mean the build has
            // finished.
            gloriaDetailRendererData = builder.build();
        }
        return gloriaDetailRendererData;
    }

    /**
     * Builds the same fields as the detail data, except the icon drawable and localized type, and
     * adds the live state: intensity, error message and power on/off. Returns null for non-device
     * data.
     */
    private StatefulLightGloriaNavigateRendererData getNavigateRendererData(final SmartHomeDirectiveContext context) {
        final String methodName = "getDetailRendererData";
        logger.methodEntry(methodName);
        StatefulLightGloriaNavigateRendererData gloriaNavRendererData = null;
        if (!(context.getData() instanceof SmartHomeDevice)) {
            logger.loge(methodName,"Incorrect data type to Renderer in context");
        } else {
            final SmartHomeDevice smartHomeDevice = (SmartHomeDevice) context.getData();
            final StatefulLightGloriaNavigateRendererData.Builder detailPageBuilder =
                new StatefulLightGloriaNavigateRendererData.Builder(context.getListIdentifier(), context.getToken(), "1");
            final boolean isIntensitySupported = smartHomeDevice.isCapabilitySupported("Alexa.BrightnessController");
            final StatefulLightGloriaNavigateRendererData.Builder builder = detailPageBuilder.withWidgetName(smartHomeDevice.getName())
                    .withIsIntensitySupported(isIntensitySupported)
                    .withPowerOnButtonicon(POWER_ON_ICONS.get(ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType())))
                    .withPowerOffButtonIcon(POWER_OFF_ICONS.get(ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType())))
                    .withTargetType(smartHomeDevice.getCurrentApplianceType())
                    .withEntityId(smartHomeDevice.getEntityId())
                    .withStateCheckedText(context.getContext().getString(R.string.state_checked_text))
                    .withStateUncheckedText(context.getContext().getString(R.string.state_unchecked_text))
                    .withSecondaryText(RendererUtils.getSecondaryText(context.getContext(), TargetType.convertToEnum(smartHomeDevice.getCurrentApplianceType()), smartHomeDevice));

            // Intensity is sent only for brightness-capable devices; even then getCurrentIntensity
            // may return -1 when no usable value exists.
            if (isIntensitySupported) {
                builder.withIntensity(getCurrentIntensity(smartHomeDevice));
            }
            // A non-null state error adds a user-facing message chosen from its error code.
            if (smartHomeDevice.getStateError() != null) {
                String errorMessage = getErrorMessage(context, smartHomeDevice);
                logger.loge(methodName, "Device state error not null, updating with error message: " + errorMessage);
                builder.withErrorMessage(errorMessage);
            }

            //Power
            logger.logd(methodName, "Power value for entityId: "
                    + smartHomeDevice.getEntityId()
                    + " value: "
                    + smartHomeDevice.getStateValue("Alexa.PowerController"));
            // isOn is true only when the stored PowerController value is the PowerState.ON
            // constant, compared by reference; a null value or any other object gives false.
            builder.withIsOn(smartHomeDevice.getStateValue("Alexa.PowerController") == SmartHomeEntityPowerState.PowerState.ON);

            logger.methodExit(methodName);
            gloriaNavRendererData = builder.build();
        }
        return gloriaNavRendererData;
    }

    /**
     * Requires getStateError() to be non-null, which the caller checks. CONSENT_NOT_GRANTED gets
     * its own message; every other code, including one that is not recognized, gets the generic
     * detail-page error.
     */
    private String getErrorMessage(final SmartHomeDirectiveContext context, final SmartHomeDevice smartHomeDevice) {
        ErrorInfo.ErrorCode errorCode = ErrorInfo.getErrorCodeFromErrorString(smartHomeDevice.getStateError().getCode());
        return ErrorInfo.ErrorCode.CONSENT_NOT_GRANTED.equals(errorCode)
                ? context.getContext().getString(R.string.error_message_consent_not_granted_detail_card)
                : context.getContext().getString(R.string.detail_page_generic_error);
    }

    /**
     * Returns -1 when the brightness state is missing, null or not an integer. For example, a
     * stored value of 40 or "40" gives 40, while "40.5" makes parseInt throw, so -1 is returned.
     */
    private int getCurrentIntensity(final SmartHomeDevice smartHomeDevice) {
        final String methodName = "getDetailRendererData";
        int currentIntensity = -1;
        // The state is checked for presence before it is read, so a device without it is logged
        // and gives -1.
        if (smartHomeDevice.hasCapabilityState(
                CapabilityInterface.BRIGHTNESS_CONTROLLER.toString(),
                CapabilityName.BRIGHTNESS.toString()) == false) {
            logger.loge(methodName, "No intensity state for entityId: " + smartHomeDevice.getEntityId());
        } else {
            Object intensityObj = smartHomeDevice.getStateValue("Alexa.BrightnessController");
            logger.logd(methodName, "intensity value for entityId: "
                    + smartHomeDevice.getEntityId()
                    + " value: "
                    + intensityObj);
            if (intensityObj == null) {
                logger.loge(methodName, "Null intensity value for entityId: " + smartHomeDevice.getEntityId());
            } else {
                try {
                    // Parsing goes through toString so that numeric and string state values are
                    // handled the same way.
                    currentIntensity = Integer.parseInt(intensityObj.toString());
                } catch (NumberFormatException e){
                    logger.loge(methodName, "Invalid intensity value: " + intensityObj.toString() + " for entityId: " + smartHomeDevice.getEntityId(), e);
                }
            }
        }
        return currentIntensity;
    }
}
