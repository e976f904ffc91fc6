/*
 * Builds the bindings for an SIP smart home template from a directive context. The constructor
 * reads the template data, navigation type and entity list, then init adds fields in a fixed
 * order: button labels for each card part, on/off labels, a footer hint, optional navigation
 * buttons in recents mode, and finally the title. Private predicates scan the entity list by
 * runtime type to decide which buttons appear and which title is used. All fields must be assigned
 * before init runs, because init and its helpers read them.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToDeviceCategoryMap;
import com.amazon.multimodal.smarthome.gloria.directive.utils.RendererUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SIPBindingsAdapter extends GloriaBindingsAdapter {

    private static final String PART_TOGGLE_CONTROL_CARD = "toggle_control_card";
    private static final String PART_STATELESS_TOGGLE_CONTROL_CARD = "stateless_toggle_control_card";
    private static final String PART_CAMERA_THUMBNAIL_CARD = "camera_thumbnail_card";
    private static final String PART_DUAL_THERMOSTAT_CARD = "dual_thermostat_card";
    private static final String PART_SINGLE_THERMOSTAT_CARD = "single_thermostat_card";
    private static final String PART_NON_ACTIONABLE_CARD = "non_actionable_card";
    private static final String PART_NAVIGATE_BUTTONS = "navigate_buttons";

    private static final String NAME_NAVIGATE_BUTTON_GROUPS = "navigate_button_groups";
    private static final String NAME_NAVIGATE_BUTTON_DEVICES = "navigate_button_devices";
    private static final String NAME_BOTTOM_PADDING = "bottom_padding";
    private static final String NAME_DETAILS_BUTTON = "f_details_button";
    private static final String NAME_VIEW_BUTTON = "f_view_button";

    private SmartHomeDirectiveContext mSmartHomeDirectiveContext;
    private List<BaseSmartHomeEntity> mEntities;
    private SIPNavigationType mNavigationType;
    private SIPTemplateContext mTemplateContext;


    public SIPBindingsAdapter(final SmartHomeDirectiveContext context) {
        super();

        mSmartHomeDirectiveContext = context;
        // Throws ClassCastException if the context's template data is not an SIPTemplateContext.
        mTemplateContext = (SIPTemplateContext) mSmartHomeDirectiveContext.getTemplateData();
        mNavigationType = mTemplateContext.getNavigationType();
        mEntities = mSmartHomeDirectiveContext.getEntityData();
        // Called last, so the navigation type, template context and entities are already set when
        // the helpers read them.
        init();
    }

    private void init() {
        final Context context = mSmartHomeDirectiveContext.getContext();
        final String detailsButtonText = context.getString(R.string.detailsButtonText);
        final String viewButtonText = context.getString(R.string.viewButtonText);
        
        // Both flags are computed once and reused below to decide whether bottom padding is
        // needed.
        final boolean showNavigateToGroupsButton = shouldShowGroupsButton();
        final boolean showNavigateToDevicesButton = shouldShowDevicesButton();
        
        final String toggleControlUncheckedStateText = context.getString(R.string.state_unchecked_text);
        final String getToggleControlCheckedStateText = context.getString(R.string.state_checked_text);

        // Only the toggle control card gets the details label; the other card parts share the view
        // label.
        addField(new TextField(PART_TOGGLE_CONTROL_CARD, NAME_DETAILS_BUTTON, detailsButtonText));

        addField(new TextField(PART_STATELESS_TOGGLE_CONTROL_CARD, NAME_VIEW_BUTTON, viewButtonText));
        addField(new TextField(PART_NON_ACTIONABLE_CARD, NAME_VIEW_BUTTON, viewButtonText));
        addField(new TextField(PART_CAMERA_THUMBNAIL_CARD, NAME_VIEW_BUTTON, viewButtonText));
        addField(new TextField(PART_DUAL_THERMOSTAT_CARD, NAME_VIEW_BUTTON, viewButtonText));
        addField(new TextField(PART_SINGLE_THERMOSTAT_CARD, NAME_VIEW_BUTTON, viewButtonText));

        // The off and on labels apply only to the stateless toggle card.
        addField(new TextField(PART_STATELESS_TOGGLE_CONTROL_CARD, "f_off_button", toggleControlUncheckedStateText));
        addField(new TextField(PART_STATELESS_TOGGLE_CONTROL_CARD, "f_on_button", getToggleControlCheckedStateText));
        // The footer hint text is derived from the entity list.
        setFooter("f_hint_text", RendererUtils.getAlexaHint(context, mEntities));

        // Each shown button is bound twice, in the header part and in the navigate_buttons part,
        // each with both a text and a visibility entry.
        if (showNavigateToGroupsButton) {
            setHeader(NAME_NAVIGATE_BUTTON_GROUPS,
                    context.getString(R.string.recentsNavigationToGroupsString));
            setHeaderVisibility(NAME_NAVIGATE_BUTTON_GROUPS, VisibilityField.Visibility.VISIBLE);
            addField(new TextField(PART_NAVIGATE_BUTTONS, NAME_NAVIGATE_BUTTON_GROUPS,
                    context.getString(R.string.recentsNavigationToGroupsString)));
            addField(new VisibilityField(PART_NAVIGATE_BUTTONS, NAME_NAVIGATE_BUTTON_GROUPS,
                    VisibilityField.Visibility.VISIBLE));
        }

        if (showNavigateToDevicesButton) {
            setHeader(NAME_NAVIGATE_BUTTON_DEVICES,
                    context.getString(R.string.recentsNavigationToCategoriesString));
            setHeaderVisibility(NAME_NAVIGATE_BUTTON_DEVICES, VisibilityField.Visibility.VISIBLE);
            addField(new TextField(PART_NAVIGATE_BUTTONS, NAME_NAVIGATE_BUTTON_DEVICES,
                    context.getString(R.string.recentsNavigationToCategoriesString)));
            addField(new VisibilityField(PART_NAVIGATE_BUTTONS, NAME_NAVIGATE_BUTTON_DEVICES,
                    VisibilityField.Visibility.VISIBLE));
        }

        // Padding is added once whenever at least one button is shown; for example, recents mode
        // with only groups yields four group entries and one padding entry.
        if (showNavigateToGroupsButton || showNavigateToDevicesButton) {
            addField(new VisibilityField(PART_NAVIGATE_BUTTONS, NAME_BOTTOM_PADDING,
                    VisibilityField.Visibility.VISIBLE));
        }

        // The title is added after every other field, so it is always the last entry.
        setHeader("f_title_text", getHeaderText());
    }

    private boolean shouldShowGroupsButton() {
        // True only in recents mode when at least one entity is a group.
        return mNavigationType == SIPNavigationType.NAVIGATION_TYPE_RECENTS && hasGroups();
    }

    private boolean shouldShowDevicesButton() {
        return mNavigationType == SIPNavigationType.NAVIGATION_TYPE_RECENTS && hasDevices();
    }

    /**
     * Picks the title from the navigation type, the template's header text and the kinds of
     * entities in the list.
     */
    private String getHeaderText() {
        final Context context = mSmartHomeDirectiveContext.getContext();
        String text;

        switch (mNavigationType) {
            case NAVIGATION_TYPE_RECENTS:
                text = context.getString(R.string.sip_recentsHeaderTitleText);
                break;
            case NAVIGATION_TYPE_GROUPS:
                // A non-empty template header wins; StringUtils.isNotEmpty treats both null and ""
                // as empty.
                if (StringUtils.isNotEmpty(mTemplateContext.getHeaderText())) {
                    text = mTemplateContext.getHeaderText();
                } else {
                    if (hasDevices()) {
                        // Uses the name of element 0 whenever any entity anywhere in the list is a
                        // device, whatever the type of element 0.
                        text = mEntities.get(0).getName();
                    } else {
                        text = context.getString(R.string.allGroupsTabString);
                    }
                }
                break;
            case NAVIGATION_TYPE_BY_DEVICES:
                // An empty list takes the navigate-to-categories string as its title.
                if (mEntities.size() == 0) {
                    // If there are no entities in the list, use the navigate-to-categories text
                    text = context.getString(R.string.recentsNavigationToCategoriesString);
                } else if (isListHeterogeneous()) {
                    text = context.getString(R.string.allDevicesTabString);
                } else {
                    // The list holds a single appliance type, so the first device's category
                    // stands for all of them; a list holding only groups leaves device null.
                    final SmartHomeDevice device = getFirstDeviceInList();
                    // If there are no devices in the list, show empty string.
                    if (device != null) {
                        final ApplianceType applianceType = ApplianceType.convertToEnum(device.getCurrentApplianceType());
                        text = ApplianceTypeToDeviceCategoryMap.get().getDeviceCategoryFromApplianceType(context, applianceType);
                    } else {
                        text = "";
                    }
                }
                break;
            default:
                // Any other navigation type gets an empty title.
                text = "";
        }

        return text;
    }

    /**
     * Stops at the first device found; an empty list returns false.
     */
    private boolean hasDevices() {
        boolean containsDevices = false;
        for (BaseSmartHomeEntity entity : mEntities) {
            if (entity instanceof SmartHomeDevice) {
                containsDevices = true;
                break;
            }
        }
        return containsDevices;
    }

    /**
     * Same scan as hasDevices, but matching groups.
     */
    private boolean hasGroups() {
        boolean containsGroups = false;
        for (BaseSmartHomeEntity entity : mEntities) {
            if (entity instanceof SmartHomeGroup) {
                containsGroups = true;
                break;
            }
        }
        return containsGroups;
    }

    /**
     * @return
     *      The first device in the directive that is not null.
     *      If there are no non-null devices, this method returns null.
     */
    private SmartHomeDevice getFirstDeviceInList() {
        SmartHomeDevice smartHomeDevice = null;

        for (final BaseSmartHomeEntity entity : mEntities) {
            if (entity instanceof SmartHomeDevice) {
                smartHomeDevice = (SmartHomeDevice) entity;
                break;
            }
        }

        return smartHomeDevice;
    }

    /**
     * Determine if a list of smart home devices contains more than one type of device.
     * @return
     *   Whether or not the device list contains more than one appliance type.
     */
    private boolean isListHeterogeneous() {
        // Non-device entities are skipped. For [light, group, light, plug], the reference type
        // becomes light, the second light matches, and plug differs, so the method returns true. A
        // list with zero or one device always returns false.
        ApplianceType applianceType = null;
        boolean isListHeterogeneous = false;

        for (final BaseSmartHomeEntity entity : mEntities) {
            if (!(entity instanceof SmartHomeDevice)) {
                continue;
            }
            final SmartHomeDevice smartHomeDevice = (SmartHomeDevice) entity;

            // The first device sets the reference type, so its own comparison on the next line
            // always matches.
            if (applianceType == null) {
                applianceType = ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType());
            }

            if (applianceType != ApplianceType.convertToEnum(smartHomeDevice.getCurrentApplianceType())) {
                isListHeterogeneous = true;
                break;
            }
        }

        return isListHeterogeneous;
    }
}
