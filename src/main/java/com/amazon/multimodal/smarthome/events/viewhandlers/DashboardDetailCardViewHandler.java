/*
 * Opens the device detail page when a light, switch or smart plug on the dashboard is selected.
 * canHandle maps the event's device category to an appliance type, then to a target type, and
 * checks that against the supported set. handle looks the entity up by id in the shared data
 * provider. A V2 device goes to the stateless presenter and a V3 device to the stateful one, each
 * after its own list template token is set. A missing entity, or one that is not a device, instead
 * sends a navigate directive carrying a default-error device. Package metrics are stopped on every
 * path.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.dashboard.StatefulDeviceDetailPresenter;
import com.amazon.multimodal.smarthome.presenters.dashboard.StatelessDeviceDetailPresenter;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.presenters.utils.SmartHomeEntityUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DashboardDetailCardViewHandler extends DashboardViewHandler {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ", DashboardDetailCardViewHandler.class.getSimpleName());

    /**
     * Only target types in this set pass canHandle. The set is per instance and visible in the
     * package.
     */
    final Set<TargetType> mSupportedTargetTypes = new HashSet<>(
            Arrays.asList(TargetType.LIGHT, TargetType.SWITCH, TargetType.SMART_PLUG));

    /**
     * Both presenters are created with the handler. They can be replaced through the protected
     * setters below, and invokePresenter uses whichever instance is current.
     */
    private StatefulDeviceDetailPresenter mStatefulDeviceDetailPresenter = new StatefulDeviceDetailPresenter();

    private StatelessDeviceDetailPresenter mStatelessDeviceDetailPresenter = new StatelessDeviceDetailPresenter();

    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        boolean canHandle = false;
        logger.logi("canHandle", "Event type: [" + eventContext.getEventType() +  "], Device category: [" + eventContext.getDeviceCategory() + "]");
        // The category is converted only when it has text. isEmpty treats null and "" alike, and
        // either one makes canHandle return false.
        if (StringUtils.isEmpty(eventContext.getDeviceCategory())) {
            logger.logi("canHandle", "Cannot handle event. Null of blank device category");
        } else {
            ApplianceType applianceType = ApplianceType.convertToEnum(eventContext.getDeviceCategory());
            TargetType targetType = TargetType.fromApplianceType(applianceType);
            if ("Selected".equals(eventContext.getEventType()) &&
                    mSupportedTargetTypes.contains(targetType)) {
                canHandle = true;
            }
        }
        return canHandle;
    }

    /*
     * @returns - true if the detail page presenter was invoked, false if the entity could not be shown.
     */
    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        // The click is counted before the lookup, so it is recorded even when the entity is
        // missing or is not a device.
        EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                "UserClick", eventContext.getEntityType(), eventContext.getDeviceCategory(),
                "ViewDetail");

        SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(eventContext.getContext())
                .getDataProvider();

        // A null result means the provider has nothing for this id. An entity that is not a
        // SmartHomeDevice is rejected in the next branch.
        BaseSmartHomeEntity entity = dataProvider.get(eventContext.getEntityId());
        // Stays true on the presenter path even when invokePresenter shows nothing, for example
        // for a device that is neither V2 nor V3.
        boolean isSuccess = true;

        if (entity == null) {
            logger.logwtf("handle", "Null entity encountered for id [ " + eventContext.getEntityId() + " ]");
            isSuccess = false;
            handleEntityError(eventContext);
        } else if (!(entity instanceof SmartHomeDevice)) {
            logger.logwtf("handle", "Dropping Event [Not a valid SmartHome device]. EntityId ["
                    + eventContext.getEntityId() + "]");
            isSuccess = false;
            handleEntityError(eventContext);
        } else {
            SmartHomeDevice smartHomeDevice = (SmartHomeDevice) entity;
            invokePresenter(eventContext, smartHomeDevice);
        }

        // Runs after every branch, so package metrics are stopped whether the page was shown or an
        // error directive was sent.
        EventHandlerUtils.stopPackageMetrics(eventContext);
        return isSuccess;
    }

    private void invokePresenter(SmartHomeEventContext eventContext, SmartHomeDevice smartHomeDevice) {
        // V2 is tested first, so a device reporting both flags takes the stateless path. The list
        // token is set before showDetail, so the presenter finds it on the context.
        if (smartHomeDevice.isV2()) {
            logger.logi("invokePresenter", "EntityId [" + smartHomeDevice.getEntityId() + " ] V2 device detail page");
            eventContext.setListToken(EventHandlerUtils.generateListToken("smarthome_v2_template.json"));
            mStatelessDeviceDetailPresenter.showDetail(eventContext, smartHomeDevice);
        } else if (smartHomeDevice.isV3()) {
            logger.logi("invokePresenter", "EntityId [" + smartHomeDevice.getEntityId() + " ] V3 device detail page");
            eventContext.setListToken(EventHandlerUtils.generateListToken("smarthome_v3_template.json"));
            mStatefulDeviceDetailPresenter.showDetail(eventContext, smartHomeDevice);
        }
    }

    protected void setStatefulDeviceDetailPresenter(StatefulDeviceDetailPresenter statefulPresenter) {
        mStatefulDeviceDetailPresenter = statefulPresenter;
    }

    protected void setStatelessDeviceDetailPresenter(StatelessDeviceDetailPresenter statelessPresenter) {
        mStatelessDeviceDetailPresenter = statelessPresenter;
    }

    private void handleEntityError(SmartHomeEventContext eventContext) {
        // Rather than leaving the screen unchanged, the error is shown as a one-item list holding
        // a placeholder device built with a default error.
        SmartHomeDevice smartHomeDevice = SmartHomeEntityUtils.createSmartHomeDeviceWithDefaultError(eventContext);
        List<BaseSmartHomeEntity> smartHomeEntities = new LinkedList<BaseSmartHomeEntity>();
        smartHomeEntities.add(smartHomeDevice);
        // These flags are set on the event context before the directive context is built from it,
        // so they are already in place when it is read.
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
        eventContext.setIsUpdateDirective(true);
        ContextUtils.sendDirective(
                ContextUtils.createDirectiveContextFromEventContext(eventContext, smartHomeEntities));
    }
}
