/*
 * Builds the JavaScript model update for the smart interaction page list. canRender accepts only
 * update directives whose list token names the SIP list template. createModel turns each device or
 * group in the context into an SIPSmartHomeEntityObjectModel, puts them into one JSON array and
 * wraps that array in an updateModel(...) call along with interaction and invocation metadata.
 * Devices go through createSmartHomeDeviceModel, which picks an entity type from the appliance
 * type and the V2/V3 flags and adds thermostat text. Groups go through createGroupModel, which
 * derives checked state from member power states. The shared EntityBackgroundMap must be
 * initialised with the Android context before any background lookup.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer;

import com.amazon.multimodal.gloria.model.GloriaModel;
import com.amazon.multimodal.gloria.utils.GloriaJavascriptUtil;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.gloria.directive.backgrounds.Background;
import com.amazon.multimodal.smarthome.gloria.directive.backgrounds.EntityBackgroundMap;
import com.amazon.multimodal.smarthome.gloria.directive.context.DirectiveContextMetaData;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.data.ThermostatTextGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.BaseRendererData;
import com.amazon.multimodal.smarthome.gloria.directive.renderer.model.SIPSmartHomeEntityObjectModel;
import com.amazon.multimodal.smarthome.gloria.directive.utils.CommonUtils;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.utils.RendererUtils;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state apart from the background map, so one instance can serve repeated createModel
 * calls; each call runs init on that map again.
 */
public class SIPNavigateRenderer implements GloriaRenderer {

    private static final String SIP_LIST_TEMPLATE =
            "sip_list_template.json";
    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ", SIPNavigateRenderer.class.getSimpleName());
    /**
     * Five positional slots, filled in order by createModel: model JSON, interaction time,
     * interaction label, invocation time and invocation label. The model text passes through
     * GloriaJavascriptUtil.toJavascriptObject before it goes into its quoted slot; the labels are
     * inserted as given.
     */
    private static final String JAVASCRIPT_STRING_FORMAT = "updateModel({'model' : '%s', "
            + "'interactionTime' : %d, "
            + "'interactionLabel' : '%s', "
            + "'sipInvocationTimestamp' : %d, "
            + "'sipInvocationLabel' : '%s'});";
    /**
     * Taken from the EntityBackgroundMap singleton in the constructor; createModel calls init on
     * it before the per-entity background lookups.
     */
    private EntityBackgroundMap entityBackgroundMap;

    public SIPNavigateRenderer() {
        entityBackgroundMap = EntityBackgroundMap.getInstance();
    }

    /**
     * The method will be invoked to determine whether a Directive of a specified
     * type should be rendered as a 'Smart Interaction Page' view on the device.
     *
     * @param context DirectiveContext
     * @return boolean flag to indicate whether Renderer can render this directive
     */
    @Override
    public boolean canRender(SmartHomeDirectiveContext context) {
        boolean canRenderResult = false;
        // Both conditions are required: a matching template on a non-update directive returns
        // false, and so does an update for any other template.
        if (SIP_LIST_TEMPLATE.equals(DirectiveHandlerUtils.getInstance().extractTemplateFromListToken(context.getToken()))
                && context.isUpdateDirective()) {
            logger.logd("canRender", "Supported event identified");
            canRenderResult = true;
        }
        return canRenderResult;
    }

    @Override
    public GloriaModel createModel(SmartHomeDirectiveContext context) {

        // Get list of SmartHomeEntities from the context
        List<BaseSmartHomeEntity> entities = context.getEntityData();
        List<BaseRendererData> objectModels = new LinkedList<>();

        // Assimilate all Entity models in the array
        ArrayNode entityObjects = new ArrayNode(JsonNodeFactory.instance);
        // Must run before the loop, because createSmartHomeDeviceModel queries this map for every
        // device.
        entityBackgroundMap.init(context.getContext());
        // An empty list is only logged; processing continues and produces an updateModel call with
        // an empty entity array.
        if (entities.size() == 0) {
            logger.logi("createModel", "No supported devices configured in account.");
        }
        for (BaseSmartHomeEntity entity : entities) {
            BaseRendererData entityObjectModel = createEntityModel(context, entity);
            // Entities that are neither devices nor groups come back null and are skipped, so the
            // array can be shorter than the entity list.
            if (entityObjectModel != null) {
                objectModels.add(entityObjectModel);
                entityObjects.add(entityObjectModel.toJson());
            } else {
                logger.loge("createModel", "Cannot create model for entity.");
            }
        }

        DirectiveContextMetaData metaData = context.getDirectiveContextMetaData();
        // Defaults used when the context carries no metadata. For example, with null metadata the
        // call ends "'sipInvocationTimestamp' : -1, 'sipInvocationLabel' : ''});".
        long interactionTime = -1;
        long sipInvocationTime = -1;
        String interactionLabel = "";
        String sipInvocationLabel = "";
        if (metaData != null) {
            interactionLabel = metaData.getInteractionLabel();
            interactionTime = metaData.getEventTime();
            sipInvocationTime = metaData.getSipInvocationEventTime();
            sipInvocationLabel = metaData.getSipInvocationLabel();
        }

        // Finalize Javascript call
        String javascriptString = null;
        GloriaModel model = null;
        try {
            // If building the JavaScript text or the model throws IOException, model stays null
            // and the caller receives null rather than a partial model.
            javascriptString = String.format(
                JAVASCRIPT_STRING_FORMAT,
                GloriaJavascriptUtil.toJavascriptObject(entityObjects),
                interactionTime,
                interactionLabel,
                sipInvocationTime,
                sipInvocationLabel);
            // The token fills both identifier arguments and no TemplateProperties are given;
            // canRender admits only update directives for this renderer.
            model = new GloriaModel(
                context.getToken(),
                context.getToken(),
                javascriptString, 1, null);
        } catch (IOException e) {
            logger.loge("createModel", "Error forming Navigate directive");
        }
        return model;
    }

    /**
     * Dispatches on runtime type; any other BaseSmartHomeEntity subtype is logged and returns
     * null, which createModel then skips.
     */
    private BaseRendererData createEntityModel(SmartHomeDirectiveContext context, BaseSmartHomeEntity entity) {

        BaseRendererData entityObjectModel = null;
        if (entity instanceof SmartHomeDevice) {
            entityObjectModel = createSmartHomeDeviceModel(context, (SmartHomeDevice) entity);
        } else if (entity instanceof SmartHomeGroup) {
            entityObjectModel = createGroupModel(context, (SmartHomeGroup) entity);
        } else {
            logger.loge("createEntityModel", "Unsupported Entity object identified");
        }
        return entityObjectModel;
    }

    private BaseRendererData createSmartHomeDeviceModel(SmartHomeDirectiveContext context, SmartHomeDevice entity) {

        SIPSmartHomeEntityObjectModel entityObjectModel;
        // Fetched before entityType is settled, because a CAMERA background stops withEntityType
        // from being called below.
        Background background = entityBackgroundMap.getBackground(entity);
        String iconDrawable = RendererUtils.getIconDrawrableStringFromApplianceType(ApplianceType.convertToEnum(entity.getCurrentApplianceType()));
        // The error state reaches the model as a flag plus a message; the message is empty when
        // there is no error.
        boolean hasStateError = entity.getStateError() != null;
        String errorText = hasStateError ? entity.getStateError().getMessage() : "";
        logger.logd("createSmartHomeDeviceModel", "Device Name: " + entity.getName() + " EntityState:" + entity.getStateValue("Alexa.PowerController").toString());

        // Determine operational power status of a SmartHomeDevice
        boolean status = SmartHomeEntityPowerState.PowerState.ON.equals(entity.getStateValue("Alexa.PowerController"));
        // Lowercased with the default locale, which is why the comparisons below use
        // equalsIgnoreCase against the enum names.
        String entityType = entity.getCurrentApplianceType().toLowerCase(Locale.getDefault());
        // Power-type appliances are renamed by interface version: V3 becomes
        // stateful_power_entity, otherwise V2 becomes stateless_power_entity, otherwise the
        // lowercase appliance type stays. For example, a V3 light yields stateful_power_entity.
        // Because the type is replaced, the OVEN and THERMOSTAT checks below can never match these
        // entities.
        if (ApplianceType.LIGHT.toString().equalsIgnoreCase(entityType)
                || ApplianceType.SMARTPLUG.toString().equalsIgnoreCase(entityType)
                || ApplianceType.SWITCH.toString().equalsIgnoreCase(entityType)) {
            entityType = (entity.isV3())
                    ? "stateful_power_entity"
                    : (entity.isV2()) ? "stateless_power_entity" : entityType;
        }

        // The token is reused as the second constructor argument, and the entity id fills both the
        // id and the redacted id.
        entityObjectModel = new SIPSmartHomeEntityObjectModel(entity.getName(),
                context.getToken(), StringUtils.EMPTY)
                .withChecked(status)
                .withIconDrawable(iconDrawable)
                .withPrimaryText(entity.getName())
                .withStateTextChecked(context.getContext().getString(R.string.state_checked_text))
                .withStateTextUnchecked(context.getContext().getString(R.string.state_unchecked_text))
                .withEntityId(entity.getEntityId())
                .withRedactedEntityId(entity.getEntityId())
                .withIsError(hasStateError)
                .withErrorText(errorText);

        String secondaryText = RendererUtils.getSecondaryText(
                context.getContext(), TargetType.convertToEnum(entity.getCurrentApplianceType()), entity);
        // Secondary text is set only when it is non-empty; otherwise the model keeps its default.
        if (StringUtils.isNotEmpty(secondaryText)) {
            entityObjectModel.withSecondaryText(secondaryText);
        }
        if (background.getType() != Background.Type.CAMERA) {
            entityObjectModel.withEntityType(entityType);
        }
        // Ovens are shown but made non-clickable.
        if (ApplianceType.OVEN.toString().equalsIgnoreCase(entityType)) {
            entityObjectModel.withClickable(false);
        }
        // V2 thermostats are always marked unsupported and non-clickable. Other thermostats are
        // marked supported when in error, skipping the capability check; otherwise
        // CommonUtils.isThermostatSupported decides. Both cases then receive set-point texts.
        if (ApplianceType.THERMOSTAT.toString().equalsIgnoreCase(entityType)) {
            if (entity.isV2()) {
                entityObjectModel.withEntityType("unsupported_thermostat");
                entityObjectModel.withClickable(false);
            } else {
                if (hasStateError) {
                    entityObjectModel.withIsSupported(true);
                } else {
                    boolean isSupported = CommonUtils.getInstance().isThermostatSupported(entity);
                    entityObjectModel.withIsSupported(isSupported);
                    if (!isSupported) {
                        entityObjectModel.withEntityType("unsupported_thermostat");
                        entityObjectModel.withClickable(false);
                    }
                }

                ThermostatTextGenerator textGenerator = new ThermostatTextGenerator(entity, context.getContext());
                entityObjectModel
                        .withTargetTemperatureValue(textGenerator.getTargetSetPoint())
                        .withTargetTemperatureText(textGenerator.getTargetSetPointText())
                        .withTargetTemperatureDecimalText(textGenerator.getTargetSetPointDecimalText())
                        .withStateText(textGenerator.getThermostatStateText())
                        .withTemperatureScale(textGenerator.getTargetTemperatureScaleText())
                        .withThermostatMode(textGenerator.getThermostatModeText());
                // Dual set-point thermostats get the type dual_thermostat, overriding an
                // unsupported_thermostat set above. Their temperature scale is overwritten with
                // the lower set point's scale.
                if (EntityUtils.isThermostatDualPoint(entity)) {
                    entityObjectModel.withEntityType("dual_thermostat")
                            .withLowerTemperatureText(textGenerator.getLowerSetPointText())
                            .withLowerTemperatureDecimalText(textGenerator.getLowerSetPointDecimalText())
                            .withUpperTemperatureText(textGenerator.getUpperSetPointText())
                            .withUpperTemperatureDecimalText(textGenerator.getUpperSetPointDecimalText())
                            .withTemperatureScale(textGenerator.getLowerTemperatureScaleText())
                            .withThermostatLowerStateText(textGenerator.getLowerStateText())
                            .withThermostatUpperStateText(textGenerator.getUpperStateText());
                }
            }

            // Only thermostats get a background URL; the map is queried again here for the same
            // entity.
            entityObjectModel.withBackground(entityBackgroundMap.getBackground(entity).getUrl());
        }
        logger.logi("createSmartHomeDeviceModel", "Device Model: " + entityObjectModel.toString());
        return entityObjectModel;
    }

    /**
     * Groups never take the oven or thermostat paths; their state comes from counting member
     * devices.
     */
    private BaseRendererData createGroupModel(SmartHomeDirectiveContext context, SmartHomeGroup entity) {

        SIPSmartHomeEntityObjectModel entityObjectModel;

        boolean groupHasStateError = entity.getStateError() != null;
        String errorText = groupHasStateError ? entity.getStateError().getMessage() : "";

        // Widened to List<BaseSmartHomeEntity> for the EntityUtils calls that take the member
        // list.
        List<BaseSmartHomeEntity> devices = new ArrayList<>();
        for (SmartHomeDevice shd : entity.getGroupDevices()) {
            devices.add(shd);
        }
        logger.logd("createGroupModel", "Group Name:" + entity.getName() + " , Devices Encapsulated:" + devices.size() + " , PowerState:" + EntityUtils.fetchGroupPowerState(entity, devices).toString());

        // Determine operational status of a SmartHomeGroup
        boolean status = EntityUtils.getCountOfDevicesWithState(entity, "Alexa.PowerController", SmartHomeEntityPowerState.PowerState.ON) > 0;
        String stateTextChecked = context.getContext().getString(R.string.state_checked_text);
        int countOfOffDevices = EntityUtils.getCountOfDevicesWithState(entity, "Alexa.PowerController", SmartHomeEntityPowerState.PowerState.OFF);
        if (countOfOffDevices > 0) {
            stateTextChecked = context.getContext().getString(R.string.stateTextVariableDevicesChecked);
        }
        // Defaults to stateless; stateful requires the group to be both power-controllable and
        // stateful over its members.
        String entityType = "stateless_power_entity";
        if (EntityUtils.isGroupPowerControllable(entity, devices) && EntityUtils.isGroupStateful(entity, devices)) {
            entityType = "stateful_power_entity";
        }
        // Unlike devices, the group id becomes the entity id while getEntityId supplies the
        // redacted id. Secondary text is set here even when it is empty.
        entityObjectModel = new SIPSmartHomeEntityObjectModel(entity.getName(),
                context.getToken(), StringUtils.EMPTY)
                .withChecked(status)
                .withSecondaryText(RendererUtils.getSecondaryText(
                        context.getContext(), TargetType.convertToEnum(entity.getApplianceType()), entity))
                .withPrimaryText(entity.getName())
                .withStateTextChecked(stateTextChecked)
                .withStateTextUnchecked(context.getContext().getString(R.string.state_unchecked_text))
                .withEntityId(entity.getGroupId())
                .withRedactedEntityId(entity.getEntityId())
                .withEntityType(entityType)
                .withIsError(groupHasStateError)
                .withErrorText(errorText);

        logger.logi("createGroupModel", "Group Model: " + entityObjectModel.toString());
        return entityObjectModel;
    }
}
