/*
 * Builds the detail screen for a single thermostat device carried in a smart home directive
 * context. The device is taken either directly from the context data or as the first element of an
 * entity list. Its current and target temperatures, mode text, colors, accessibility strings and
 * required verifications are gathered into a ThermostatDetailRendererData. That data becomes
 * either a JavaScript updateScreen call for navigate directives or a JSON payload with go-back
 * template properties for detail directives. canRender and createModel both resolve the device
 * through the same lookup helper, so they accept the same context shapes.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import android.content.Context;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.entity.verification.Verification;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.data.ThermostatTextGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeColors;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeTemplateName;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.ThermostatDetailRendererData;
import com.amazon.multimodal.smarthome.gloria.directive.utils.CommonUtils;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

public class ThermostatDetailRenderer implements GloriaRenderer {


    /**
     * One shared static logger; every method tags its entries with its own log tag.
     */
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ", ThermostatDetailRenderer.class.getSimpleName());

    @Override
    public boolean canRender(SmartHomeDirectiveContext smartHomeDirectiveContext) {
        String logTag = "canRender";
        // The same lookup is used by createDetailModel, so a context accepted here resolves to the
        // same device when the model is built.
        SmartHomeDevice device = getSmartHomeDeviceFromDirectiveContext(smartHomeDirectiveContext);

        if (device == null) {
            logger.loge(logTag, "Smart home device not found, cannot render");
        }

        boolean canRender = false;

        // Only devices that CommonUtils reports as supported thermostats are checked further; all
        // others leave canRender false.
        if (CommonUtils.getInstance().isThermostatSupported(device)) {
            logger.logi(logTag, "V3 device");
            // The appliance type string is mapped to an ApplianceType and then to a TargetType,
            // and only the THERMOSTAT target is rendered by this class.
            TargetType targetType = TargetType.fromApplianceType(ApplianceType.convertToEnum(device.getCurrentApplianceType()));
            logger.logd(logTag, "Entity target type: " + targetType);
            canRender = targetType.equals(TargetType.THERMOSTAT);
        }

        return canRender;
    }

    @Override
    public GloriaModel createModel(SmartHomeDirectiveContext smartHomeDirectiveContext) {
        // All model building happens in createDetailModel, which returns null when no device can
        // be found or the payload cannot be serialized.
        return createDetailModel(smartHomeDirectiveContext);
    }

    /**
     * Key added to each serialized verification object to carry its localized confirmation text.
     */
    private static final String FIELD_CONFIRMATION_MESSAGE = "confirmationMessage";

    /**
     * Celsius values keep one decimal place, so 21.54f becomes "21.5"; String.format uses the
     * default locale, so the decimal separator can differ by locale.
     */
    private static final String CENTIGRADE_TEMPERATURE_FORMAT = "%.1f";
    /**
     * Fahrenheit values are rounded to whole degrees, so 71.6f becomes "72".
     */
    private static final String FARENHEIT_TEMPERATURE_FORMAT = "%.0f";

    private static final String DEGREE_SYMBOL = "°";

    /**
     * Wraps the serialized JSON in a script call, producing text such as updateScreen({...}); for
     * the page to run on navigation.
     */
    private static final String JAVASCRIPT_STRING_FORMAT = "updateScreen(%s);";

    private GloriaModel createDetailModel(SmartHomeDirectiveContext smartHomeDirectiveContext) {
        String logTag = "createDetailModel";
        GloriaModel model = null;
        SmartHomeDevice device = null;
        device = getSmartHomeDeviceFromDirectiveContext(smartHomeDirectiveContext);

        // With no device there is nothing to show, so the caller receives a null model.
        if (device == null) {
            logger.loge(logTag, "Smart home device not found, ignoring directive");
            return model;
        }

        // A non-null state error marks the screen as an error screen, and its message is shown;
        // without an error the message is an empty string rather than null.
        boolean hasError = device.getStateError() != null;
        String errorMessage = hasError ? device.getStateError().getMessage() : "";

        ThermostatTextGenerator textGenerator = new ThermostatTextGenerator(device,
                smartHomeDirectiveContext.getContext());

        // The list identifier and token come straight from the directive context, and the third
        // argument is the fixed string "1".
        ThermostatDetailRendererData thermostatDetailRendererData = new ThermostatDetailRendererData(
                smartHomeDirectiveContext.getListIdentifier(), smartHomeDirectiveContext.getToken(), String.valueOf(1));
        thermostatDetailRendererData.withEntityId(device.getEntityId());
        thermostatDetailRendererData.withWidgetName(device.getName());

        // The target temperature is always formatted with one decimal place, whatever the device
        // scale; see getTargetTemperature.
        thermostatDetailRendererData.withTargetTemperature(getTargetTemperature(device));
        thermostatDetailRendererData.withTargetTemperatureDecimal(textGenerator.getTargetSetPointDecimalText());
        thermostatDetailRendererData.withTargetTemperatureDecimalFormat(textGenerator.getTemperatureDecimalFormatString());
        thermostatDetailRendererData.withCurrentTemperature(getCurrentTemperature(device));
        thermostatDetailRendererData.withScale(textGenerator.getTargetTemperatureScaleText());
        // This display string is empty when the current temperature cannot be read, while
        // withCurrentTemperature above may receive null in that case.
        thermostatDetailRendererData.withCurrentTemperatureDisplayString(
                getCurrentTemperatureText(device, smartHomeDirectiveContext.getContext()));
        thermostatDetailRendererData.withThermostatModeText(textGenerator.getThermostatStateText());

        thermostatDetailRendererData.withDecreaseTempButtonAccessibilityString(
                textGenerator.getDecreaseTempButtonAccessibilityString());
        thermostatDetailRendererData.withIncreaseTempButtonAccessibilityString(
                textGenerator.getIncreaseTempButtonAccessibilityString());
        thermostatDetailRendererData.withBackgroundColor(getBackgroundColor(device));
        thermostatDetailRendererData.withIsError(hasError);
        thermostatDetailRendererData.withErrorMessage(errorMessage);
        // Receives null rather than an empty array when the device requires no verifications.
        thermostatDetailRendererData.withVerifications(
            getVerificationsArrayNode(device, smartHomeDirectiveContext.getContext()));

        thermostatDetailRendererData.withConfirmYesString(textGenerator.getConfirmYesString());
        thermostatDetailRendererData.withConfirmNoString(textGenerator.getConfirmNoString());

        // Dual set point thermostats also get lower and upper set point text, raw values and
        // decimals, plus effective mode text.
        if (EntityUtils.isThermostatDualPoint(device)) {
            thermostatDetailRendererData.withLowerStateText(textGenerator.getLowerStateText());
            thermostatDetailRendererData.withUpperStateText(textGenerator.getUpperStateText());
            thermostatDetailRendererData.withLowerTargetTemperature(
                    textGenerator.getLowerSetPointText());
            thermostatDetailRendererData.withLowerTargetTemperatureDecimal(
                    textGenerator.getLowerSetPointDecimalText());
            thermostatDetailRendererData.withLowerTargetTemperatureValue(textGenerator.getLowerSetPoint());
            thermostatDetailRendererData.withUpperTargetTemperature(
                    textGenerator.getUpperSetPointText());
            thermostatDetailRendererData.withUpperTargetTemperatureValue(textGenerator.getUpperSetPoint());
            thermostatDetailRendererData.withUpperTargetTemperatureDecimal(
                    textGenerator.getUpperSetPointDecimalText());
            // withScale is called a second time here, this time with the lower set point's scale
            // text.
            thermostatDetailRendererData.withScale(textGenerator.getLowerTemperatureScaleText());
            thermostatDetailRendererData.withEffectiveModeText(textGenerator.getEffectiveThremostatModeText());
        }

        try {
            Object data = null;
            TemplateProperties templateProperties = null;
            // The directive type picks the payload form; for any type other than NAVIGATE or
            // DETAIL, both data and templateProperties stay null and the model is still built with
            // them.
            if (smartHomeDirectiveContext.getDirectiveType() == GloriaDirectiveType.NAVIGATE_DIRECTIVE) {
                ObjectMapper mapper = new ObjectMapper();
                // We need to construct a javascript string which on invocation should load up
                // the desired page.
                data = String.format(JAVASCRIPT_STRING_FORMAT,
                        mapper.writeValueAsString(thermostatDetailRendererData.toJson()));
            } else if (smartHomeDirectiveContext.getDirectiveType() == GloriaDirectiveType.DETAIL_DIRECTIVE) {
                // The template name is recovered from the list token, and withGoBack(true) is set
                // on the detail template properties.
                templateProperties = new TemplateProperties.Builder(
                        new SmartHomeTemplateName(
                                DirectiveHandlerUtils.getInstance().extractTemplateFromListToken(
                                        smartHomeDirectiveContext.getToken()),
                                smartHomeDirectiveContext.getContext()),
                        smartHomeDirectiveContext.getContext()).withGoBack(true).build();
                // Here the JSON node itself is passed, not a string, because the template consumes
                // the data directly.
                data = thermostatDetailRendererData.toJson();
            }
            // The directive token is passed as both of the first two GloriaModel arguments, with
            // the fixed value 1 between data and template properties.
            model = new GloriaModel(smartHomeDirectiveContext.getToken(),
                    smartHomeDirectiveContext.getToken(), data, 1, templateProperties);
        } catch (IOException ex) {
            logger.loge(logTag, "Error while reading resource config file. Failed to build template for Directive.");
        }

        return model;
    }

    private String getCurrentTemperature(SmartHomeDevice smartHomeDevice) {
        String temperatureString = null;
        String logTag = "getCurrentTemperature";
        // Reads the temperature sensor capability, whose state value and scale give the current
        // temperature.
        SmartHomeEntityCapability capability = smartHomeDevice.getCapability(CapabilityInterface.TEMPERATURE_SENSOR.toString(),
                CapabilityName.TEMPERATURE.toString());

        Object value = capability.getStateValue();

        // A missing reading yields null, which getCurrentTemperatureText turns into an empty
        // display string.
        if (value == null) {
            logger.loge(logTag, "Null state value");
        } else {
            try {
                String formatString;
                // The scale object is cast to TemperatureScale; a null scale or another type
                // throws inside the try, so the result stays null and the value is logged.
                switch ((TemperatureScale) capability.getStateScale()) {
                    case FAHRENHEIT:
                        formatString = FARENHEIT_TEMPERATURE_FORMAT;
                        break;
                    default:
                        formatString = CENTIGRADE_TEMPERATURE_FORMAT;
                        break;
                }
                // The value must be a Float; another type, such as a Double, throws a
                // ClassCastException that is caught below, so the method returns null.
                temperatureString = String.format(formatString, (Float) value);
            } catch (Exception ex) {
                logger.loge(logTag, "Invalid state value: " + value);
            }
        }

        return temperatureString;
    }

    private String getCurrentTemperatureText(SmartHomeDevice smartHomeDevice, Context context) {
        String logTag = "getCurrentTemperatureText";
        String temp = getCurrentTemperature(smartHomeDevice);
        String currentTemperatureText = "";

        // An unreadable current temperature produces an empty string, not null, so the renderer
        // data always receives text.
        if (temp == null) {
            logger.loge(logTag, "Invalid  current temperature value");
        } else {
            String formatString = context.getString(R.string.current_temp_format_Thermostat);
            // The localized format receives three arguments in order: the current temperature
            // label, the number text, then the degree symbol, for example "Current" with "21.5"
            // and "°".
            currentTemperatureText = String.format(
                    formatString,
                    context.getString(R.string.currentTemp),
                    temp,
                    DEGREE_SYMBOL);
        }

        return currentTemperatureText;
    }

    private String getTargetTemperature(SmartHomeDevice smartHomeDevice) {
        String targetSetPointString = null;
        String logTag = "getTargetSetPointText";

        // Reads the single target set point from the thermostat controller capability.
        Object value = smartHomeDevice.getStateValue(
                CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                CapabilityName.TARGET_SETPOINT.toString());

        if(value == null) {
            logger.loge(logTag, "Null state value");
        }
        else {
            try {
                // Always uses the one decimal format, so a Fahrenheit target of 72f becomes
                // "72.0", unlike the current temperature, which uses the device scale.
                targetSetPointString = String.format(
                        CENTIGRADE_TEMPERATURE_FORMAT,
                        (Float) value);
            }
            catch (Exception ex) {
                logger.loge(logTag, "Invalid state value: " + value);
            }
        }

        return targetSetPointString;
    }

    private SmartHomeDevice getSmartHomeDeviceFromDirectiveContext(SmartHomeDirectiveContext smartHomeDirectiveContext) {
        String logTag = "getSmartHomeDeviceFromDirectiveContext";
        SmartHomeDevice smartHomeDevice = null;

        // Null data cannot hold a device, so null is returned at once.
        if (smartHomeDirectiveContext.getData() == null) {
            logger.loge(logTag, "NULL data passed in context to renderer");
            return smartHomeDevice;
        }

        try {
            // Two data shapes are accepted: a SmartHomeDevice itself, or a list whose first entry
            // is taken as the device.
            if (smartHomeDirectiveContext.getData() instanceof SmartHomeDevice) {
                smartHomeDevice = (SmartHomeDevice) smartHomeDirectiveContext.getData();
            } else if (smartHomeDirectiveContext.getData() instanceof List) {
                // The list cast is unchecked; if the first element is not a SmartHomeDevice, the
                // cast on the next line throws, the catch logs a warning, and null is returned.
                List<BaseSmartHomeEntity> entities = (List<BaseSmartHomeEntity>) smartHomeDirectiveContext
                        .getData();
                // For a list, only index 0 is used and any further entities are ignored; an empty
                // list gives null.
                if (entities.size() > 0) {
                    smartHomeDevice = (SmartHomeDevice) entities.get(0);
                } else {
                    logger.loge(logTag, "Entity list is empty");
                }
            } else {
                logger.loge(logTag, "Unsupported data passed in context to renderer");
            }
        } catch (Exception ex) {
            logger.logw(logTag, "Invalid data passed in context to renderer");
        }

        return smartHomeDevice;
    }

    private ArrayNode getVerificationsArrayNode(SmartHomeDevice smartHomeDevice, Context context) {
        List<Verification> verificationsRequired = smartHomeDevice.getVerificationsRequired();
        ArrayNode verificationsArrayNode = new ArrayNode(JsonNodeFactory.instance);

        // A null or empty verification list makes the method return null instead of an empty
        // array.
        if (verificationsRequired != null && verificationsRequired.size() > 0) {
            for (Verification verification : verificationsRequired) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Each Verification is converted by Jackson into a mutable ObjectNode so the extra
                // confirmation field can be added beside its own properties.
                ObjectNode verificationNode = objectMapper.convertValue(verification, ObjectNode.class);
                // The confirmation text is built from the context, the device and the
                // verification's directive through CommonUtils.
                verificationNode.put(FIELD_CONFIRMATION_MESSAGE,
                        CommonUtils.getInstance().getConfirmationMessage(
                                context,
                                smartHomeDevice,
                                verification.getDirective()));
                verificationsArrayNode.add(verificationNode);
            }
            // The array is logged with the entity id and appliance type before it is returned.
            if (verificationsArrayNode.size() > 0) {
                logger.logi(
                        "getVerificationsArrayNode",
                        "Verification model for entityId:[" + smartHomeDevice.getEntityId()
                                + "] deviceType:[" + smartHomeDevice.getCurrentApplianceType()
                                + "] Verifications:[" + verificationsArrayNode.toString() + "]");
                return verificationsArrayNode;
            }
        }
        return null;
    }

    private String getBackgroundColor(SmartHomeDevice aDevice) {
        // Only appliances of type THERMOSTAT get a mode-based color; every other type gets the
        // BLUE_600 default at the end.
        ApplianceType applianceType = ApplianceType.convertToEnum(aDevice.getCurrentApplianceType());
        String logTag = "getBackgroundColor";
        if (ApplianceType.THERMOSTAT == applianceType) {
            ThermostatMode tstatMode = EntityUtils.getThermostatMode(aDevice);
            switch (tstatMode) {
                // HEAT maps to orange and COOL maps to light blue; the remaining modes use the
                // default below.
                case HEAT:
                    return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_ORANGE_300;
                case COOL:
                    return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_BLUE_300;
                case AUTO:
                    // AUTO mode needs all three states (current temperature, lower set point and
                    // upper set point) before it can compare them; if any is missing, the case
                    // falls through to default and then returns BLUE_600.
                    if (aDevice.hasCapabilityState(CapabilityInterface.TEMPERATURE_SENSOR.toString(),
                            CapabilityName.TEMPERATURE.toString())) {
                        if (aDevice.hasCapabilityState(CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                                CapabilityName.LOWER_SETPOINT.toString())) {
                            if (aDevice.hasCapabilityState(CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                                    CapabilityName.UPPER_SETPOINT.toString())) {

                                try {
                                    // Each (float) cast unboxes the state value, so a value that
                                    // is not a Float throws; the catch logs it and control falls
                                    // through to the default color.
                                    float currentTempAmount = (float) aDevice
                                            .getCapability(
                                                    CapabilityInterface.TEMPERATURE_SENSOR.toString(),
                                                    CapabilityName.TEMPERATURE.toString())
                                            .getStateValue();
                                    float setpointLowerTemp = (float) aDevice
                                            .getCapability(
                                                    CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                                                    CapabilityName.LOWER_SETPOINT.toString())
                                            .getStateValue();
                                    float setPointUpperTemp = (float) aDevice
                                            .getCapability(
                                                    CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                                                    CapabilityName.UPPER_SETPOINT.toString())
                                            .getStateValue();
                                    // Being above both set points means the room is too warm,
                                    // shown in blue; for example, current 25 with lower 18 and
                                    // upper 22 returns BLUE_300.
                                    if (currentTempAmount > setpointLowerTemp
                                            && currentTempAmount > setPointUpperTemp) {
                                        return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_BLUE_300;
                                    } else if (currentTempAmount < setpointLowerTemp
                                            && currentTempAmount < setPointUpperTemp) {
                                        return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_ORANGE_300;
                                    }

                                } catch (Exception exc) {
                                    logger.loge(logTag, "Error comparing temperature values", exc);
                                }

                            } else {
                                logger.loge(logTag, "Current temperature capability state not set");
                            }
                        } else {
                            logger.loge(logTag, "Current temperature capability state not set");
                        }
                    } else {
                        logger.loge(logTag, "Current temperature capability state not set");
                    }
                // The AUTO case has no break, so every AUTO path that did not return reaches this
                // default and exits the switch.
                default:
                    break;
            }
        }
        // Fallback color for non-thermostats, modes other than HEAT and COOL, and AUTO cases
        // without a clear comparison result.
        return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_BLUE_600;
    }
}
