/*
 * Base for serializers that turn one smart home entity into the flat JSON object a template
 * renders. It keeps the entity, the directive context and the shared background map. Its with*
 * steps each add fields and return self(), so a subclass chain keeps its own type U. The shared
 * steps cover screen metadata and localized labels, background, name, a fixed icon, control flags
 * and confirmations, while identity and secondary text are left to subclasses. All values land in
 * the single node inherited from JsonSerializer, so a repeated key keeps the last value written.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer;

import android.content.Context;
import android.util.Pair;

import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.verification.Verification;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.backgrounds.Background;
import com.amazon.multimodal.smarthome.gloria.directive.backgrounds.EntityBackgroundMap;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToDeviceCategoryMap;
import com.amazon.multimodal.smarthome.gloria.directive.utils.CommonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is an abstract super class for all json serializers for {@link BaseSmartHomeEntity}. It provides
 * general labels related serialization, and leaves entity related serialization to the concrete implementations.
 */
public abstract class BaseSmartHomeEntityJsonSerializer<T extends BaseSmartHomeEntity, U extends BaseSmartHomeEntityJsonSerializer> extends JsonSerializer {

    static final String FIELD_ENTITY_TYPE = "entityType";

    static final String FIELD_ENTITY_ID = "entityId";
    // used for serialization.
    private static final String FIELD_PRIMARY_TEXT = "primaryText";

    static final String FIELD_SECONDARY_TEXT = "secondaryText";

    static final String FIELD_DEVICE_CATEGORY_LOCALIZED = "deviceCategoryLocalized";

    static final String FIELD_DEVICE_CATEGORY = "deviceCategory";

    static final String FIELD_CHECKED = "checked";

    static final String FIELD_ICON_DRAWABLE = "iconDrawable";

    static final String FIELD_CLICKABLE = "clickable";

    static final String FIELD_CONTROL_VISIBILITY = "controlVisibility";

    private static final String FIELD_CONFIRMATION_MESSAGE = "confirmationMessage";

    private static final String FIELD_NAVIGATION_TYPE = "navigationType";

    private static final String FIELD_SIP_INVOCATION_TIME_STAMP = "sipInvocationTimestamp";

    private static final String FIELD_ALL_GROUPS_TAB_STRING = "allGroupsTabString";

    private static final String FIELD_ALL_DEVICES_TAB_STRING = "allDevicesTabString";

    private static final String FIELD_ALL_DEVICES_CHECKED = "stateTextAllDevicesChecked";

    private static final String FIELD_VARIABLE_DEVICES_CHECKED = "stateTextVariableDevicesChecked";

    private static final String FIELD_NO_DEVICES_CHECKED = "stateTextNoDevicesChecked";

    private static final String FIELD_RECENTS_TAB_TEXT = "recentsTabText";

    private static final String FIELD_GROUPS_TAB_TEXT = "groupsTabText";

    private static final String FIELD_DEVICE_CATEGORY_TABS = "deviceCategoryTabs";

    private static final String FIELD_BACKGROUND = "background";

    private static final String FIELD_BACKGROUND_PLACEHOLDER_COLOR = "backgroundPlaceholderColor";

    private static final String FIELD_ICON_TINT = "iconTint";

    private static final String FIELD_CONTROL_BUTTON_ON_TEXT = "controlButtonOnText";

    private static final String FIELD_CONTROL_BUTTON_OFF_TEXT = "controlButtonOffText";

    private static final String FIELD_STATE_UNCHECKED_TEXT = "stateTextUnchecked";

    static final String FIELD_STATE_CHECKED_TEXT = "stateTextChecked";

    static final String FIELD_BACKGROUND_COLOR = "backgroundColor";

    private static final String FIELD_VERIFICATIONS_REQUIED = "verificationsRequired";

    private static final String FIELD_CONFIRM_YES = "confirmYes";

    private static final String FIELD_CONFIRM_NO = "confirmNo";

    private EntityBackgroundMap mBackgroundMap;

    private T mEntity;

    private SmartHomeDirectiveContext mContext;



    static final JsonNodeFactory sFactory = JsonNodeFactory.instance;

    public BaseSmartHomeEntityJsonSerializer(T entity, SmartHomeDirectiveContext context) {
        mBackgroundMap = EntityBackgroundMap.getInstance();
        mEntity = entity;
        mContext = context;
    }

    public T getEntity() {
        return mEntity;
    }

    SmartHomeDirectiveContext getSmartHomeDirectiveContext() {
        return mContext;
    }

    public Context getContext() {
        return mContext.getContext();
    }

    EntityBackgroundMap getBackgroundMap() {
        return mBackgroundMap;
    }

    /**
     * Navigation type defaults to recents and is read from the template data only when that data
     * is a SIPTemplateContext. The remaining fields are the invocation time, localized tab and
     * state labels, and the category tab list built from every device in the context.
     */
    public U withMetadata() {
        SIPNavigationType navigationType = SIPNavigationType.NAVIGATION_TYPE_RECENTS;
        if (mContext.getTemplateData() instanceof SIPTemplateContext) {
            navigationType = ((SIPTemplateContext) mContext.getTemplateData()).getNavigationType();
        }
        put(FIELD_NAVIGATION_TYPE, navigationType.toString());
        put(FIELD_SIP_INVOCATION_TIME_STAMP, mContext.getDirectiveContextMetaData().getSipInvocationEventTime());
        put(FIELD_ALL_GROUPS_TAB_STRING, mContext.getContext().getString(R.string.allGroupsTabString));
        put(FIELD_ALL_DEVICES_TAB_STRING, mContext.getContext().getString(R.string.allDevicesTabString));
        put(FIELD_ALL_DEVICES_CHECKED, mContext.getContext().getString(R.string.stateTextAllDevicesChecked));
        put(FIELD_VARIABLE_DEVICES_CHECKED, mContext.getContext().getString(R.string.stateTextVariableDevicesChecked));
        put(FIELD_NO_DEVICES_CHECKED, mContext.getContext().getString(R.string.stateTextNoDevicesChecked));
        put(FIELD_RECENTS_TAB_TEXT, mContext.getContext().getString(R.string.sip_recentsHeaderTitleText));
        put(FIELD_GROUPS_TAB_TEXT, mContext.getContext().getString(R.string.recentsNavigationToGroupsString));
        put(FIELD_DEVICE_CATEGORY_TABS, getSortedDeviceCategories());
        return self();
    }

    public U withBackground() {
        // Copies the url, placeholder color and color state list from the background that the map
        // picks for this entity.
        Background background = mBackgroundMap.getBackground(mEntity);
        put(FIELD_BACKGROUND, background.getUrl());
        put(FIELD_BACKGROUND_PLACEHOLDER_COLOR, background.getPlaceholderColor());
        put(FIELD_ICON_TINT, background.getColorStateList());
        return self();
    }

    public U withPrimaryText() {
        put(FIELD_PRIMARY_TEXT, mEntity.getName());
        return self();
    }

    /**
     * Subclasses must implement these three steps, adding their own fields and returning self().
     */
    public abstract U withEntityId();

    public abstract U withEntityType();

    public abstract U withSecondaryText();

    public U withIconDrawable() {
        // Every entity gets this same power icon reference unless a subclass overrides the step.
        put(FIELD_ICON_DRAWABLE, "@Gloria.drawable.f_ic_power");
        return self();
    }

    /**
     * Adds only the label strings for the unchecked state and the on/off control buttons; no
     * checked value is written here.
     */
    public U withChecked() {
        put(FIELD_STATE_UNCHECKED_TEXT, mContext.getContext().getString(R.string.state_unchecked_text));
        put(FIELD_CONTROL_BUTTON_ON_TEXT, mContext.getContext().getString(R.string.controlButtonOnText));
        put(FIELD_CONTROL_BUTTON_OFF_TEXT, mContext.getContext().getString(R.string.controlButtonOffText));
        return self();
    }

    public U withControlVisibility() {
        // Both this flag and clickable are written as JSON true with no condition.
        put(FIELD_CONTROL_VISIBILITY, true);
        return self();
    }

    public U withClickable() {
        put(FIELD_CLICKABLE, true);
        return self();
    }

    /**
     * Turns each (localized name, lowercased raw type) pair into an object with
     * deviceCategoryLocalized and deviceCategory, keeping the set's sorted order.
     */
    private ArrayNode getSortedDeviceCategories() {
        Set<Pair<String, String>> sortedDeviceCategories = createSortedDevicesCategoriesSet();
        final ArrayNode arrayNode = new ArrayNode(JsonNodeFactory.instance);
        for (Pair<String, String> deviceCategory : sortedDeviceCategories) {
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            objectNode.put(FIELD_DEVICE_CATEGORY_LOCALIZED, deviceCategory.first);
            objectNode.put(FIELD_DEVICE_CATEGORY, deviceCategory.second);
            arrayNode.add(objectNode);
        }
        return arrayNode;
    }

    /**
     * Collects one pair per SmartHomeDevice in the context's entity data; entities of other kinds
     * are skipped.
     */
    private Set<Pair<String, String>> createSortedDevicesCategoriesSet() {
        final List<BaseSmartHomeEntity> entities = mContext.getEntityData();
        // The comparator looks only at the localized name, so the TreeSet treats pairs with equal
        // names as duplicates and keeps the first one added. Two lights, or two types that
        // localize to the same label, therefore yield one tab. Ordering uses String.compareTo,
        // which is case sensitive, so "Zebra" sorts before "apple".
        Set<Pair<String, String>> sortedDeviceCategories = new TreeSet<>(new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> left, Pair<String, String> right) {
                return left.first.compareTo(right.first);
            }
        });
        ApplianceTypeToDeviceCategoryMap applianceTypeMap = ApplianceTypeToDeviceCategoryMap.get();
        for (BaseSmartHomeEntity entity : entities) {
            if (entity instanceof SmartHomeDevice) {
                SmartHomeDevice device = (SmartHomeDevice)entity;
                // The localized name comes from the enum converted from the raw type string, while
                // the tab key is that raw string lowercased; for example, LIGHT gives light.
                ApplianceType applianceType = ApplianceType.convertToEnum(device.getCurrentApplianceType());
                Pair<String, String> deviceCategory= new Pair<String, String>(applianceTypeMap.getDeviceCategoryFromApplianceType(mContext.getContext(), applianceType),
                        device.getCurrentApplianceType().toLowerCase());
                sortedDeviceCategories.add(deviceCategory);
            }
        }
        return sortedDeviceCategories;
    }

    public U withConfirmation() {
        // A null or empty list writes nothing, so templates then see no verificationsRequired,
        // confirmYes or confirmNo keys.
        List<Verification> verificationsRequired = mEntity.getVerificationsRequired();
        ArrayNode verificationsArrayNode = new ArrayNode(JsonNodeFactory.instance);
        if (verificationsRequired != null && verificationsRequired.size() > 0) {
            for(Verification verification : verificationsRequired) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Jackson converts each Verification bean into an object node, and the localized
                // confirmation message for its directive is then added beside the bean's own
                // fields.
                ObjectNode verificationNode = objectMapper.convertValue(verification, ObjectNode.class);
                verificationNode.put(FIELD_CONFIRMATION_MESSAGE, CommonUtils.getInstance().getConfirmationMessage(getContext(), mEntity, verification.getDirective()));
                verificationsArrayNode.add(verificationNode);
            }
            if (verificationsArrayNode.size() > 0) {
                put(FIELD_VERIFICATIONS_REQUIED, verificationsArrayNode);
                // The yes and no labels are written only alongside a non-empty verification array.
                put(FIELD_CONFIRM_YES, mContext.getContext().getString(R.string.confirm_yes));
                put(FIELD_CONFIRM_NO, mContext.getContext().getString(R.string.confirm_no));
            }
        }
        return self();
    }

    /**
     * Returns the concrete subclass instance so every with* step can be chained with the
     * subclass's own type.
     */
    protected abstract U self();
}
