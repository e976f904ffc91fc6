/*
 * Builds the qualifiers used to match a template. It starts from the device qualifiers for the
 * template's device type, then adds a resource major version value and the current runtime
 * version, each through Qualifiers.set.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

import android.content.Context;

import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.gloria.provider.runtime.GloriaRuntime;
import com.amazon.multimodal.gloria.provider.runtime.GloriaRuntimeProvider;
import com.amazon.multimodal.gloria.provider.runtime.GloriaRuntimeRetriever;

import java.io.IOException;

/**
 * TemplatePropertiesConverter retrieves the runtime and device qualifiers from a TemplateProperties object.
 */
public class TemplatePropertiesConverter extends QualifierConverter<TemplateProperties> {

    /**
     * Formats the resource major version, so major version 2 becomes rmajv2, which the table must
     * accept for the value to be stored.
     */
    private static final String RMAJV_FORMAT = "rmajv%d";
    private DeviceQualifiers mDeviceQualifiers;
    private GloriaRuntimeProvider mGloriaRuntimeProvider;

    public TemplatePropertiesConverter(QualifierTable qualifierTable, Context context) throws IOException {
        this(qualifierTable, new DeviceQualifiers(qualifierTable, context), context,
                new GloriaRuntimeRetriever(context)
        );
    }

    public TemplatePropertiesConverter(QualifierTable qualifierTable, DeviceQualifiers deviceQualifiers,
                                Context context, GloriaRuntimeProvider gloriaRuntimeProvider) {
        super(qualifierTable);

        mDeviceQualifiers = deviceQualifiers;
        mGloriaRuntimeProvider = gloriaRuntimeProvider;
    }

    /**
     * @param object the template properties to retrieve the qualifiers from.
     * @return the qualifiers retrieved from the device type, the resource major version and the runtime
     */
    @Override
    public Qualifiers getQualifiersFor(TemplateProperties object) {
        // DeviceQualifiers returns a new object on every call, so adding to it here does not
        // affect other lookups.
        Qualifiers qualifiers = mDeviceQualifiers.getQualifiersFor(object.getDeviceType());
        GloriaRuntime gloriaRuntime = mGloriaRuntimeProvider.getGloriaRuntime();
        // The status returned by set is not examined. A string the table rejects is only logged,
        // and a value for a definition already set replaces the old one.
        qualifiers.set(String.format(RMAJV_FORMAT, object.getResourceMajorVersion()));
        qualifiers.set(gloriaRuntime.getGloriaVersion());
        return qualifiers;
    }
}
