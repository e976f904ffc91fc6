/*
 * Picks one hint at random from a fixed set of providers, falling through to the next provider
 * when one yields nothing. getInstance lazily creates the single instance, whose constructor
 * registers the camera, discovery and dashboard providers once. getRandomHint then works on a
 * shuffled copy of that list and returns the first non-empty hint.
 */
package com.amazon.multimodal.smarthome.gloria.directive.hints;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * SmartHome Hint Utilities for providing random hints
 */
public class SmartHomeHintUtils {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ",
            SmartHomeHintUtils.class.getSimpleName());
    private static SmartHomeHintUtils mInstance;

    /**
     * Registration order has no effect on results, because getRandomHint always shuffles a copy
     * before using it.
     */
    List<StaticHintProvider> mStaticHintProviderList = new ArrayList<>();

    public static SmartHomeHintUtils getInstance() {
        if (mInstance == null) {
            mInstance = new SmartHomeHintUtils();
        }
        return mInstance;
    }

    private SmartHomeHintUtils() {
        mStaticHintProviderList.add(new CameraHintProvider());
        mStaticHintProviderList.add(new DiscoveryHintProvider());
        mStaticHintProviderList.add(new DashboardHintProvider());
    }

    /**
     * Gets a random hint.
     * A list of hint providers are shuffled and the first hint providers' hint is returned.
     * If hint is empty, the next hint provider will be used for getting hint.
     *
     * @param context              - the app context to be used to access Resources object
     * @param smartHomeEntityList  - list of all Smart Home entities in Dashboard
     * @return string hint randomly selected from other hint providers to show to the user. If the
     *         device list is empty then discovery hint may be returned.
     */
    public String getRandomHint(final Context context, final List<BaseSmartHomeEntity> smartHomeEntityList) {
        logger.methodEntry("getRandomHint");
        String hint;
        // Copying first keeps the shuffle below from reordering the shared provider list.
        List<StaticHintProvider> providerList = new ArrayList<>();
        providerList.addAll(mStaticHintProviderList);
        //Randomize list of static hint providers and try to fetch a hint until one is returned
        Collections.shuffle(providerList);
        // Providers are called in shuffled order until one returns a non-null, non-empty string.
        // For example, with the dashboard check off and no cameras, the order dashboard, camera,
        // discovery calls all three and returns the discovery hint. An empty result comes back
        // only if every provider returns empty.
        for (StaticHintProvider provider : providerList) {
            hint = provider.getHint(context, smartHomeEntityList);
            if (StringUtils.isNotEmpty(hint)) {
                return hint;
            }
        }
        logger.logw("getRandomHint", "Failed to get hint from available hind providers. Returning empty hint");
        hint = "";
        return hint;
    }
}
