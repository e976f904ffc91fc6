/*
 * Builds the list of appliance types shown for the current entities and sends it as a list
 * directive. onSuccess takes every entity from the data provider and runs it through the event
 * context's filters in order. It then collects each device's current appliance type once, converts
 * the types to enums and sorts them by their localized category names. Last, it puts GLOBAL at the
 * front when the list is not empty. onFailure and onUpdate only clean up and send nothing.
 */
package com.amazon.multimodal.smarthome.presenters.notifiers;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToDeviceCategoryMap;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.presenters.utils.PresenterDashboardUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Sends appliance types list to template with the generated list
 */
public class DisplayApplianceTypesListNotifier implements SmartHomePresenterOpsNotifier{

    /**
     * The collator uses the default locale at class load. PRIMARY strength compares base letters
     * only, so names that differ just in case or accents compare as equal.
     */
    private static final Collator sLocaleDependentCollator =   Collator.getInstance();
    static {
        sLocaleDependentCollator.setStrength(Collator.PRIMARY);
    }

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            DisplayDeviceListNotifier.class.getSimpleName());

    @Override
    public void onSuccess(SmartHomeEventContext eventContext) {
        logger.methodEntry("onSuccess()");
        final List<ApplianceType> applianceTypeList = new ArrayList<>();

        final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(eventContext.getContext()).getDataProvider();
        List<BaseSmartHomeEntity> entityFromDataProvider = dataProvider.getAll();

        // Each filter receives the previous filter's output. An empty filter list leaves every
        // entity in place.
        for (Filter filter : eventContext.getEntityFilter()) {
            entityFromDataProvider = filter.filter(entityFromDataProvider);
        }

        // The set drops repeated type strings and keeps first-seen order. For example, three
        // lights and one plug give two entries.
        LinkedHashSet<String> applianceTypeLinkedHashSet = new LinkedHashSet<>();

        for(BaseSmartHomeEntity smartHomeEntity : entityFromDataProvider) {
            // Entities that are not SmartHomeDevice instances add nothing to the list.
            if(smartHomeEntity instanceof SmartHomeDevice) {
                String applianceType = ((SmartHomeDevice) smartHomeEntity).getCurrentApplianceType();
                logger.logi("onSuccess()", "Adding appliance type: [" + applianceType + "]");
                applianceTypeLinkedHashSet.add(applianceType);
            }
        }

        for(String applianceType : applianceTypeLinkedHashSet) {
            applianceTypeList.add(ApplianceType.convertToEnum(applianceType));
        }

        // Sorting happens before GLOBAL is inserted, so GLOBAL stays at index 0 whatever its
        // category name is.
        sortApplianceTypeList(applianceTypeList, eventContext.getContext());
        // An empty list stays empty and gets no lone GLOBAL entry, but the directive is still
        // sent.
        if(applianceTypeList.size() > 0) {
            applianceTypeList.add(0, ApplianceType.GLOBAL);
        }

        // The directive type is set on the event context before the directive context is built
        // from it.
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.LIST_DIRECTIVE);
        ContextUtils.sendDirective(ContextUtils.createDirectiveContextFromEventContext(eventContext, applianceTypeList));
    }

    /**
     * The comparator looks up both category names on every comparison. Collections.sort is stable,
     * so types whose names are equal at PRIMARY strength keep their first-seen order.
     */
    private void sortApplianceTypeList(List<ApplianceType> applianceTypeList, final Context context) {
        final ApplianceTypeToDeviceCategoryMap applianceTypeToDeviceCategoryMap = ApplianceTypeToDeviceCategoryMap.get();

        Collections.sort(applianceTypeList, new Comparator<ApplianceType>() {
            @Override
            public int compare(ApplianceType applianceType1, ApplianceType applianceType2) {
                return sLocaleDependentCollator.compare(
                        applianceTypeToDeviceCategoryMap.getDeviceCategoryFromApplianceType(context, applianceType1), applianceTypeToDeviceCategoryMap.getDeviceCategoryFromApplianceType(context, applianceType2));
            }
        });
    }

    @Override
    public void onFailure(SmartHomeEventContext eventContext) {
        // Failure and update both skip the directive entirely and only call cleanup.
        PresenterDashboardUtils.cleanup(eventContext);
    }

    @Override
    public void onUpdate(SmartHomeEventContext eventContext) {
        PresenterDashboardUtils.cleanup(eventContext);
    }
}
