/*
 * Merges device-qualified resource entries from a JSON configuration into a template's
 * payload.resources. The constructor parses the configuration and builds a QualifierSystem,
 * installing one ResourceRetriever per key of each configured namespace. process walks the
 * configured namespaces, finds or creates the matching namespace object in the template, and
 * combineNamespace asks the QualifierSystem to resolve that namespace against the template's
 * properties. Selected retrievers record their key names in a shared list, and the attribute sets
 * under those keys are copied into the template, with config values replacing template values.
 */
package com.amazon.multimodal.gloria.provider;

import android.content.Context;
import android.util.Log;

import com.amazon.multimodal.gloria.provider.qualifier.QualifiedRetriever;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierParser;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierSystem;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierTable;
import com.amazon.multimodal.gloria.provider.qualifier.TemplatePropertiesConverter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ResourceProcessor implements TemplateProcessor {
    private static final String TAG = ResourceProcessor.class.getSimpleName();
    /**
     * Parsed configuration; its resources array is read both at construction and on every process
     * call.
     */
    private final JsonNode mConfigurationNode;
    /**
     * Built once in the constructor; holds the retrievers installed by initializeNamespace.
     */
    private QualifierSystem<String, TemplateProperties, Object> mQualifierSystem;

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static final String RESOURCES = "resources";

    public ResourceProcessor(InputStream resourceConfig, int qualifierVersion, Context context) {
        try {
            String appConfig = IOUtils.toString(resourceConfig);
            mConfigurationNode = OBJECT_MAPPER.readTree(appConfig);
        } catch (IOException ie) {
            // A configuration that cannot be read or parsed aborts construction.
            throw new IllegalStateException("Could not load " + resourceConfig, ie);
        } finally {
            IOUtils.closeQuietly(resourceConfig);
        }

        // Create Qualifier System
        try {
            QualifierTable qualifierTable = new QualifierTable(qualifierVersion, context);
            mQualifierSystem = new QualifierSystem<>(
                    new QualifierParser(qualifierTable),
                    new TemplatePropertiesConverter(qualifierTable, context));

        } catch (IOException io) {
            // The qualifier failure is rethrown without its cause attached.
            throw new IllegalStateException("QualifierSystem v" + qualifierVersion + " failed to build.");
        }

        // Installation needs both the parsed configuration and the QualifierSystem, so it runs
        // last.
        initializeQualifiers();
    }

    /**
     * Initialize the QualifierSystem with the resources configuration.
     */
    private void initializeQualifiers() {
        JsonNode configResources = mConfigurationNode.get(RESOURCES);
        // Expects resources to be an array; each element is one namespace entry.
        for (int i = 0; i < configResources.size(); i++) {
            JsonNode configNamespace = configResources.get(i);
            Log.d(TAG, "configNamespace: " + configNamespace.toString());
            initializeNamespace(configNamespace);
        }
    }


    private void initializeNamespace(JsonNode configNamespace) {
        String namespace = configNamespace.get("namespace").asText();

        // Each field name is a qualified device group; the part after the first '-' is its qualifier.
        // A retriever is installed in the QualifierSystem for each device group.
        Iterator<String> deviceGroupIterator = configNamespace.fieldNames();
        while (deviceGroupIterator.hasNext()) {
            String qualifiedDeviceGroupName = deviceGroupIterator.next();
            // Splits at the first dash only: "tablet-land-large" gives qualifier "land-large",
            // while a key with no dash, the "namespace" key included, is installed with a null
            // qualifier.
            String[] splitString = qualifiedDeviceGroupName.split("-", 2);
            String s;
            if (splitString.length > 1) {
                s = splitString[1];
            } else {
                s = null;
            }
            // The retriever keeps the full key, not the qualifier, because combineNamespace uses
            // it to look up the entry again.
            mQualifierSystem.install(
                    namespace,
                    new ResourceRetriever(qualifiedDeviceGroupName),
                    s
            );
        }


    }

    /**
     * Utility to get the list of resources with a specific namespace in a template.
     * Will search the namespace provided by config file.
     * Returns null if not found.
     *
     * @param resources    resources tree in template
     * @param namespace    namespace to search
     * @return A JsonNode, or NULL
     */
    private JsonNode getNamespaceFromTemplateResources(JsonNode resources, String namespace) {
        // Namespaces match case-insensitively and the first match wins; any entry scanned before
        // it that lacks a namespace throws.
        for (int i = 0; i < resources.size(); i++) {
            JsonNode namespaceOfResource = resources.get(i).get("namespace");
            if (namespaceOfResource == null) {
                throw new IllegalArgumentException("Invalid template " +
                        "resources file. No " +
                        "namespace found in " +
                        "resource set.");
            } else if (namespaceOfResource.asText().equalsIgnoreCase(namespace)) {
                return resources.get(i);
            }
        }
        // Namespace is not found in template
        return null;
    }

    @Override
    public void process(GloriaTemplate gloriaTemplate) {
        // Resources need special handling than most other template properties
        TemplateProperties templateProperties = gloriaTemplate.getTemplateProperties();

        // if TemplateProperties is not provided, just return
        if (templateProperties == null) {
            return;
        }

        JsonNode configResources = mConfigurationNode.get(RESOURCES);

        ArrayNode templateResources = gloriaTemplate.getResources();
        // The new array is attached before it is filled, so everything added below appears in the
        // template.
        if (templateResources == null) {
            templateResources = OBJECT_MAPPER.createArrayNode();
            gloriaTemplate.setResources(templateResources);
        }

        // 1. See if JSON config file has a matching namespace in the template file
        // 2. If not, create it; then combine the qualified resources into it.
        for (int i = 0; i < configResources.size(); i++) {
            // Config namespaces are handled in config order; missing ones are appended to the end
            // of the template's resources.
            String namespace = configResources.get(i).get("namespace").asText();
            // The cast assumes a matching template entry is a JSON object.
            ObjectNode templateNamespace = (ObjectNode) getNamespaceFromTemplateResources(templateResources, namespace);

            // if matching namespace not found, create new one
            if (templateNamespace == null) {
                templateNamespace = OBJECT_MAPPER.createObjectNode();
                templateNamespace.put("namespace", namespace);
                templateResources.add(templateNamespace);
            }

            // combine new resources to the namespace node
            JsonNode configNamespace = configResources.get(i);
            combineNamespace(configNamespace, templateNamespace, templateProperties);
        }

    }

    @Override
    public TemplateProcessor setDefault(FieldName fieldName, String attributeName, String newContent) {
        // Ignores default values and returns itself unchanged.
        return this;
    }

    @Override
    public boolean set(FieldName fieldName, String attributeName, String newContent) {
        // Never claims a set call, so this processor never stops GloriaTemplate's id-based write.
        return false;
    }

    /**
     * Retriever installed in the QualifierSystem.
     * Every time QualifierSystem::resolve selects it, retrieve() records the name of its
     * qualified node, so the matching nodes can be combined afterwards.
     */
    class ResourceRetriever implements QualifiedRetriever<Object> {
        /**
         * The full configuration key this retriever stands for, e.g. "phone-small".
         */
        private String mQualifiedNodeName;

        ResourceRetriever(String qualifiedNodeName) {
            mQualifiedNodeName = qualifiedNodeName;
        }


        @Override
        public Object retrieve(String resourceName) {
            // Prepend, so the node names are kept in reverse order of retrieval
            mOrderedQualifiedNodeNames.add(0, mQualifiedNodeName);
            return null;
        }
    }

    // Qualified node names collected by ResourceRetriever; cleared for each namespace
    private List<String> mOrderedQualifiedNodeNames = new ArrayList<>();

    /**
     * Combine one namespace to a template's resources
     */
    private void combineNamespace(JsonNode configNamespace, JsonNode templateNamespace, TemplateProperties templateProperties) {

        // The list is shared instance state, so it is cleared here and filled by resolve right
        // before the copy loop reads it.
        mOrderedQualifiedNodeNames.clear();

        // Get the namespace
        String namespace = configNamespace.get("namespace").asText();

        // Collect the qualified node names
        mQualifierSystem.resolve(namespace, "dummy name", templateProperties);

        // ResourceRetriever ignores the resource name passed to resolve; only which retrievers are
        // selected matters, and when none are selected nothing is merged.
        Iterator<String> qualifiedNodeIterator = mOrderedQualifiedNodeNames.iterator();
        while (qualifiedNodeIterator.hasNext()) {
            String qualifiedDeviceGroupName = qualifiedNodeIterator.next();
            // For the "namespace" key itself the value is text, whose fieldNames iterator is
            // empty, so that key adds nothing.
            JsonNode deviceGroupEntry = configNamespace.get(qualifiedDeviceGroupName);

            Iterator<String> attributeSetIterator = deviceGroupEntry.fieldNames();
            while (attributeSetIterator.hasNext()){
                // Add single qualified element to the namespace JsonNode
                // 1. Find a set of attributes
                // 2. Insert if attribute is not found
                // 3. Create key-value pairs
                // In case of template property having the same
                // attribute, the value in the template property shall be overwritten.
                String qualifiedAttributeName = attributeSetIterator.next();
                Log.d(TAG, "qualifiedAttributeName:" + qualifiedAttributeName);
                JsonNode configAttributes = deviceGroupEntry.get(qualifiedAttributeName);
                JsonNode templateAttributes = templateNamespace.get(qualifiedAttributeName);

                // A missing attribute set is created as an empty object in the template namespace,
                // e.g. "colors", before it is filled.
                if (templateAttributes == null) {
                    templateAttributes = OBJECT_MAPPER.createObjectNode();
                    ((ObjectNode) templateNamespace).put(qualifiedAttributeName, templateAttributes);
                }


                Iterator<String> atlasIterator = configAttributes.fieldNames();
                while (atlasIterator.hasNext()) {
                    String attributeName = atlasIterator.next();
                    // Each config attribute replaces a same-named one in the template set, while
                    // the template's other attributes stay.
                    JsonNode attribute = configAttributes.get(attributeName);
                    ((ObjectNode) templateAttributes).put(attributeName, attribute);
                }
            }
        }
    }

}
