/*
 * Collects, for one template path, an ordered list of template processors and a map of feature
 * providers keyed by feature name, using chaining add methods and static factories for the
 * standard processor and providers. The constructor stores the given context in a static reference
 * shared by all instances, and the debouncer factory later reads it, so a TemplateName must be
 * constructed before that factory is called.
 */
package com.amazon.multimodal.gloria.provider;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateName {
    final String path;
    /**
     * Created lazily on the first add, so the getter returns null while nothing has been added;
     * processors keep their insertion order.
     */
    List<TemplateProcessor> processorList;
    /**
     * Keyed by getFeatureName(); adding a second provider with the same name replaces the first.
     */
    Map<String, TemplateFeatureProvider> featureProviderMap;
    private static final String DEFAULT_FORMATTER = "'<b>' + %s + '</b>' + %s";

    private static WeakReference<Context> mContextRef = null;

    private static String DEBOUNCER_CONFIG_FILE = "debouncer_config.json";

    public TemplateName(String path, Context context) {

        this.path = path;
        // Overwrites the shared static reference, so every instance and the debouncer factory see
        // the context from the latest construction.
        mContextRef = new WeakReference<>(context);
    }

    public TemplateName addTemplateProcessor(TemplateProcessor processor) {
        if (processorList == null) processorList = new ArrayList<>();

        processorList.add(processor);

        return this;
    }

    public TemplateName addFeatureProvider(TemplateFeatureProvider provider) {
        if (featureProviderMap == null) featureProviderMap = new HashMap<>();

        featureProviderMap.put(provider.getFeatureName(), provider);

        return this;
    }

    protected TemplateName addAuthenticationFeatureProvider(AuthenticationFeatureProvider provider) {
        if (featureProviderMap == null) featureProviderMap = new HashMap<>();

        featureProviderMap.put(provider.getFeatureName(), provider);

        return this;
    }

    public List<TemplateProcessor> getProcessorList() {
        return processorList;
    }

    public Map<String, TemplateFeatureProvider> getFeatureProviderMap() {
        return featureProviderMap;
    }

    public String getPath() {
        return path;
    }


    /**
     * Joins the list ordinal and primary text into the combined ordinal-primary-text field, with
     * the ordinal defaulting to a dynamic binding that appends a period and a space.
     */
    public static TemplateProcessor createTextHtmlTemplateProcessor() {
        return new TextHtmlTemplateProcessor(
                FieldName.LIST_ORDINAL,
                FieldName.LIST_PRIMARY_TEXT,
                FieldName.LIST_ORDINAL_PRIMARY_TEXT,
                DEFAULT_FORMATTER
        )
                .setDefault(FieldName.LIST_ORDINAL, "text", "@{ordinal +'. ' }");
    }

    public static TemplateFeatureProvider createDebouncerTemplateProvider() {
        return new DebouncerFeatureProvider(DEBOUNCER_CONFIG_FILE, mContextRef.get());
    }

    public static TemplateFeatureProvider createTimeoutFeatureProvider() {
        return new TimeoutFeatureProvider(1);
    }

    /**
     * @return AuthenticationFeatureProvider to authenticate template rendering.
     */
    public static AuthenticationFeatureProvider createAuthenticationFeatureProvider() {
        return new AuthenticationFeatureProvider(1);
    }

}
