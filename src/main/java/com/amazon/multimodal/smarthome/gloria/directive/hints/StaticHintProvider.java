/*
 * Abstract base for the providers that SmartHomeHintUtils calls. An empty string from getHint
 * means the caller should try another provider.
 */
package com.amazon.multimodal.smarthome.gloria.directive.hints;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

import java.util.List;

/**
 * Base class for hint providers whose hints are built from static string resources
 */
public abstract class StaticHintProvider implements SmartHomeHintProvider{
    public abstract String getHint(Context context, List<BaseSmartHomeEntity> smartHomeEntityList);
}
