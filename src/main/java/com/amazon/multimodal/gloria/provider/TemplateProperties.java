/*
 * Holds the fixed settings for rendering one template: its TemplateName, a go-back flag, a
 * resource major version, and the device type read from the context when the object is built.
 * Callers fill a Builder and call build(). The private constructor copies the builder's fields and
 * also creates a qualifier converter. hasProperty uses that converter to look up the qualifiers
 * matching these properties and to test them for a named property.
 */
package com.amazon.multimodal.gloria.provider;

import android.content.Context;
import android.util.Log;

import com.amazon.multimodal.gloria.provider.qualifier.QualifierTable;
import com.amazon.multimodal.gloria.provider.qualifier.Qualifiers;
import com.amazon.multimodal.gloria.provider.qualifier.TemplatePropertiesConverter;
import com.amazon.multimodal.gloria.utils.ResourcesUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.logging.Logger;

/**
 * This is the class for Gloria template properties to be processed by the
 * provider before passing to the Gloria renderer.
 */
public class TemplateProperties
{
    private static final Logger LOGGER =
            Logger.getLogger(TemplateProperties.class.getSimpleName());
    private static final String TAG = TemplateProperties.class.getSimpleName();

    private final boolean mGoBack;
    private final TemplateName mTemplateName;
    private final String mDeviceType;

    private final WeakReference<Context> mContextRef;

    /**
     * Carried through unchanged from the builder; nothing here reads it except the getter.
     */
    private final int mResourceMajorVersion;

    private TemplatePropertiesConverter mTemplatePropertiesConverter;

    private TemplateProperties( Builder builder ) {
        mTemplateName = builder.templateName;
        // Takes the builder's context into a new weak reference, so the device type and converter
        // below are resolved at build time, not when the Builder was created.
        mContextRef = new WeakReference<>(builder.mContextRef.get());
        mDeviceType = ResourcesUtil.getDeviceType(mContextRef.get());
        mResourceMajorVersion = builder.resourceMajorVersion;
        mGoBack = builder.goBack;

        // If building the qualifier table throws IOException, the error is only logged, the
        // converter stays null, and the object is still returned.
        try {
            mTemplatePropertiesConverter = new TemplatePropertiesConverter(
                    new QualifierTable(1, mContextRef.get()),
                    mContextRef.get());
        } catch( IOException e ) {
            Log.e(TAG, "Error building TemplateProperties");
        }
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public TemplateName getTemplateName() {
        return mTemplateName;
    }

    public boolean getGoBack() {
        return mGoBack;
    }

    public int getResourceMajorVersion()
    {
        return mResourceMajorVersion;
    }

    /**
     * Returns false whenever the converter failed to build; otherwise it asks the converter for
     * the qualifiers that apply to this object and checks the property there.
     */
    public boolean hasProperty(String prop) {
        boolean hasProperty = false;
        if( mTemplatePropertiesConverter != null ) {
            Qualifiers qualifiers = mTemplatePropertiesConverter.getQualifiersFor(this);
            hasProperty = qualifiers.hasProperty(prop);
        }
        return hasProperty;
    }

    public static class Builder
    {
        private final TemplateName templateName;
        /**
         * If the setters are not called, goBack is false and resourceMajorVersion is 0, the Java
         * defaults.
         */
        private boolean goBack;

        private final WeakReference<Context> mContextRef;
        private int resourceMajorVersion;
        /**
         * Create a TemplateProperties builder.
         * <p>
         * Public Usage:
         * templateProperties = new TemplateProperties.Builder(templateName, context)
         * .withGoBack(goBack)
         * .withResourceMajorVersion(resourceMajorVersion)
         * .build();
         * </p>
         *
         * @param templateName The name of the template to render.
         * @param context      The context used to resolve the device type and qualifiers.
         */
        public Builder(TemplateName templateName, Context context) {
            this.templateName = templateName;
            // Only a weak reference is kept, so the builder does not keep the context alive until
            // build() is called.
            this.mContextRef = new WeakReference<>(context);
        }

        /**
         * Set the go-back flag of the template.
         * @param goBack
         *
         * @return The builder object for chaining the configuration of the
         * template properties.
         */

        public Builder withGoBack( boolean goBack ) {
            this.goBack = goBack;
            return this;
        }

        /**
         * The resource major version of the template.
         *
         * @param resourceMajorVersion
         *
         * @return The builder object which can be used to chain the other configurations.
         */
        public Builder withResourceMajorVersion( int resourceMajorVersion ) {
            this.resourceMajorVersion = resourceMajorVersion;
            return this;
        }

        /**
         * Build the {@link TemplateProperties} based on what was set in {@link Builder}
         * @return The built {@link TemplateProperties}.
         */
        public TemplateProperties build() {
            // Each call creates a new instance with its own converter, so one builder can produce
            // several TemplateProperties.
            return new TemplateProperties(this);
        }
    }
}
