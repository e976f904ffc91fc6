/*
 * Holds one UI layout template as a mutable Jackson ObjectNode tree and edits it in place: setters
 * find nodes by "id" inside a named payload part, write attributes on them and return this so
 * calls chain. With TemplateProperties, construction builds the processor list (a
 * ResourceProcessor from a bundled asset config first, then the template name's processors), takes
 * the name's feature providers, parses the JSON, adjusts header navigation icons and stamps
 * metadata. asJsonNode writes feature configurations into feature_set and lets every processor
 * mutate the same tree before returning it. How parts are located depends on the template's
 * top-level version number.
 */
package com.amazon.multimodal.gloria.provider;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class GloriaTemplate {
    /**
     * Keys of the template JSON and of its metadata block that this class reads and writes.
     */
    public static final String DOMAIN_KEY = "domain";
    public static final String PAYLOAD = "payload";
    public static final String TEMPLATES = "templates";
    public static final String FEATURE_SET = "feature_set";
    public static final String LEFT_HEADER = "left_header";
    public static final String HEADER = "header";
    public static final String LAYOUT = "layout";
    public static final String RESOURCES = "resources";
    public static final String ID = "id";
    public static final String CHILDREN = "children";
    public static final String SPEECHLET_ID_KEY = "speechletId";
    public static final String VERSION = "version";
    public static final String METADATA = "metadata";
    public static final String TEMPLATE_NAME_KEY = "templateName";
    /**
     * Asset file opened through the Context's AssetManager to configure the standard
     * ResourceProcessor.
     */
    private static final String STANDARD_RESOURCE_CONFIG = "standard_resource_config.json";

    private static final Logger LOGGER = Logger.getLogger(GloriaTemplate.class.getSimpleName());
    /**
     * Written as metadata.version whenever generateMetadataNode receives a non-empty map.
     */
    private static final int METADATA_VERSION = 1;

    /**
     * Passed to ResourceProcessor as the qualifier version for the standard resources.
     */
    private static final int STANDARD_RESOURCES_QUALIFIER_VERSION = 1;

    /**
     * Shared by all instances for parsing templates and building metadata nodes; protected so
     * subclasses can reuse it.
     */
    protected final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Parsed template root; every setter and lookup reads or mutates this tree directly. It stays
     * null when initLists gets no TemplateProperties.
     */
    public ObjectNode mListTemplate;

    public final TemplateProperties mTemplateProperties;

    /**
     * Assigned the TemplateName's own map, not a copy, so setTTL and the other provider setters
     * change provider state that every template built from the same TemplateName sees.
     */
    public Map<String, TemplateFeatureProvider> mFeatureProviderMap;

    /**
     * Consulted by the String overload of set and run in order by asJsonNode; null when no
     * TemplateProperties were given.
     */
    public List<TemplateProcessor> mProcessorList;

    public final String mSpeechletId;

    /**
     * A malformed template string surfaces as IllegalStateException from initLists; the declared
     * IOException comes from opening the standard resource config asset.
     */
    public GloriaTemplate(TemplateProperties templateProperties,
                          String template,
                          String speechletId,
                          Context context) throws IOException {
        mTemplateProperties = templateProperties;
        mSpeechletId = speechletId;
        initLists(templateProperties, template, context);
    }

    /**
     * Unlike the String constructor, an IOException while reading the stream or opening the asset
     * is logged and rethrown as an IllegalStateException.
     */
    public GloriaTemplate(TemplateProperties templateProperties, InputStream is, String speechletId, Context context) {
        mTemplateProperties = templateProperties;
        mSpeechletId = speechletId;
        try {
            // Reads the whole stream using the platform default charset.
            String templateContent = IOUtils.toString(is);
            initLists(templateProperties, templateContent, context);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "IOException during construction: ", e);
            throw new IllegalStateException("Could not read template", e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @Deprecated
    public GloriaTemplate(TemplateProperties templateProperties, InputStream is, Context context) {
        // Delegates with a null speechlet id, which ends up as a null value under metadata.values.
        this(templateProperties, is, null, context);
    }

    private void initLists(TemplateProperties templateProperties, String templateContent, Context context)
            throws IOException {
        // Without TemplateProperties nothing is initialised: no processors, no feature providers
        // and no parsed tree.
        if (templateProperties != null) {
            // If TemplateProperties is provided, continue to build GloriaTemplate
            TemplateName templateName = templateProperties.getTemplateName();
            // Decides in init whether header nav icons are shown or left-header nav icons are
            // hidden.
            boolean headerGoBack = templateProperties.getGoBack();
            mProcessorList = new ArrayList<>();

            // Add standard resource
            TemplateProcessor resourceProcessor = new ResourceProcessor(
                    context.getAssets().open(STANDARD_RESOURCE_CONFIG),
                    STANDARD_RESOURCES_QUALIFIER_VERSION,
                    context);
            // The resource processor goes first, so asJsonNode merges the standard resources
            // before the template name's own processors run.
            mProcessorList.add(resourceProcessor);

            // Attach standard templates configurations
            if (templateName.processorList != null) {
                mProcessorList.addAll(templateName.processorList);
            }

            mFeatureProviderMap = templateName.featureProviderMap;
            try {
                init(templateContent, headerGoBack);
            } catch (IOException e) {
                // Wrapping keeps malformed template JSON out of the checked IOException path and
                // names the template in the message.
                throw new IllegalStateException("Could not load " + templateName, e);
            }
        }
    }

    protected void init(String templateContent, boolean headerGoBack) throws IOException {
        // The cast assumes the template root is a JSON object; an array root fails with
        // ClassCastException.
        mListTemplate = (ObjectNode) OBJECT_MAPPER.readTree(templateContent);

        // handle go back properties
        if (headerGoBack) {
            String headerNavButtonVisibility = "@Alexa.value.standard_header_nav_visibility";

            // Every header part is visited; for a version 1 template that can include
            // payload.header as well as header parts under templates* keys.
            List<JsonNode> headers = getTemplateParts(HEADER);
            for (JsonNode headerItem : headers) {
                if (headerItem.isObject()) {
                    ObjectNode headerObject = (ObjectNode) headerItem;
                    JsonNode layoutObject = headerObject.get(LAYOUT);
                    if (layoutObject != null) {
                        // A header that names its layout is switched to its navigation variant by
                        // suffixing, e.g. layout "standard_header" becomes "standard_header_nav".
                        String layout = headerObject.get(LAYOUT).asText();
                        headerObject.put(LAYOUT, layout + "_nav");
                    } else {
                        // Headers without a layout key instead get the visibility of an existing
                        // f_nav_icon node set; because set addresses the header field as a whole,
                        // each such call writes to every header part, not only headerObject.
                        ObjectNode headerNavButtonItem =
                                findInternal(headerObject, "f_nav_icon");
                        if (headerNavButtonItem != null && headerNavButtonItem.isObject()) {
                            set(new FieldName(HEADER, "f_nav_icon"), "visibility", headerNavButtonVisibility);
                        }
                    }
                }
            }
        } else {
            // Without go-back, any f_nav_icon found under a left_header part is hidden instead.
            List<JsonNode> leftHeaders = getTemplateParts(LEFT_HEADER);
            for (JsonNode leftHeaderItem : leftHeaders) {
                if (leftHeaderItem.isObject()) {
                    ObjectNode leftHeaderObject = (ObjectNode) leftHeaderItem;
                    ObjectNode headerFNavButtonItem =
                            findInternal(leftHeaderObject, "f_nav_icon");
                    if (headerFNavButtonItem != null && headerFNavButtonItem.isObject()) {
                        set(new FieldName(LEFT_HEADER, "f_nav_icon"), "visibility", "INVISIBLE");
                    }
                }
            }
        }

        // Metadata is written after the parse and header changes, directly on the freshly parsed
        // root.
        initMetadata();
    }

    /**
     * Specifies the time to live that this APL template
     * will be kept on the screen before closing.
     * @param numOfSecond specify the time-to-live shall be closed.
     * @param persistant if this template could be
     *                   persistant after cancelling voice session
     */
    @Deprecated
    public GloriaTemplate setTTL(int numOfSecond,
                                 boolean persistant) {
        // Maps the old flag onto TimeoutType: true selects LONG, false selects SHORT.
        return setTTL(numOfSecond, persistant ? TimeoutType.LONG : TimeoutType.SHORT);
    }

    public GloriaTemplate setTTL(int numOfSecond,
                                 TimeoutType timeoutType) {
        if (mFeatureProviderMap != null) {
            // The cast throws ClassCastException if the provider stored under "timeout" is another
            // type; a missing map or provider makes the call a no-op.
            TimeoutFeatureProvider provider = (TimeoutFeatureProvider)
                    mFeatureProviderMap.get("timeout");
            if (provider != null) {
                provider.setTimeoutProperty(numOfSecond, timeoutType);
            }
        }
        return this;
    }

    /**
     * Overrides the authentication feature property values.
     */
    public GloriaTemplate setURLAuthentication(
            AuthenticationType authenticationType,
            List<String> URLWiteList) {
        if (mFeatureProviderMap != null) {
            AuthenticationFeatureProvider provider = (AuthenticationFeatureProvider)
                    mFeatureProviderMap.get("authentication");
            if (provider != null) {
                provider.setURLAuthentication(authenticationType, URLWiteList);
            }
        }
        return this;
    }

    /**
     * Overrides the Debouncer feature property values.
     */
    public GloriaTemplate setDebounceLimit(int limitInMilliSecond) {
        if (mFeatureProviderMap != null) {
            // Same lookup pattern as setTTL, keyed by "debouncer".
            DebouncerFeatureProvider provider = (DebouncerFeatureProvider)
                    mFeatureProviderMap.get("debouncer");
            if (provider != null) {
                provider.setDebounceLimit(limitInMilliSecond);
            }
        }
        return this;
    }

    public GloriaTemplate setContentDescription(FieldName fieldName, String contentDescription) {
        return set(fieldName, "contentDescription", contentDescription);
    }

    public GloriaTemplate setMarkup(FieldName fieldName, String htmlText) {
        return set(fieldName, "html", htmlText);
    }

    public GloriaTemplate setText(FieldName fieldName, String newText) {
        return set(fieldName, "text", newText);
    }

    public GloriaTemplate setUrl(FieldName fieldName, String url) {
        return set(fieldName, "url", url);
    }

    public GloriaTemplate setIcon(FieldName fieldName, Icon newIcon) {
        // Writes the icon's resource reference string, not the enum constant's identifier, as
        // imageResource.
        return set(fieldName, "imageResource", newIcon.getName());
    }

    public GloriaTemplate setVisibility(FieldName fieldName, Visibility visibility) {
        return set(fieldName, "visibility", visibility.toString());
    }

    /**
     * Requires payload to exist as an object; the theme sits on the payload itself, not on any
     * part.
     */
    public GloriaTemplate setTheme(Theme theme) {
        ((ObjectNode) mListTemplate.get(PAYLOAD)).put("theme", theme.toString());
        return this;
    }

    public GloriaTemplate clearTheme() {
        ((ObjectNode) mListTemplate.get(PAYLOAD)).remove("theme");
        return this;
    }

    /**
     * Every processor is asked and the loop does not stop at the first taker, so all processors
     * see the write; any one returning true suppresses the id-based write below.
     */
    public GloriaTemplate set(FieldName fieldName, String attributeName, String newContent) {
        if (mProcessorList != null) {
            boolean bypassByProcessor = false;
            for (TemplateProcessor c : mProcessorList) {
                if (c.set(fieldName, attributeName, newContent)) {
                    bypassByProcessor = true;
                }
            }
            if (bypassByProcessor) {
                return this;
            }
        }
        // set by ID
        List<ObjectNode> nodes = findNodesByID(fieldName);
        // When a part has no node with this id, findNodeByIdHelper has either appended one to the
        // part's children or returned a detached node, so the write either creates the field or
        // has no visible effect.
        for (ObjectNode node : nodes) {
            node.put(attributeName, newContent);
        }

        return this;
    }

    /**
     * Set property with a numeric value.
     */
    public GloriaTemplate set(FieldName fieldName, String attributeName, float netContent) {
        // set by ID
        List<ObjectNode> nodes = findNodesByID(fieldName);
        // Numeric and boolean overloads skip the processors and write straight to the nodes found
        // by id.
        for (ObjectNode node : nodes) {
            node.put(attributeName, netContent);
        }

        return this;
    }

    /**
     * Set property with a numeric value.
     */
    public GloriaTemplate set(FieldName fieldName, String attributeName, int netContent) {
        // set by ID
        List<ObjectNode> nodes = findNodesByID(fieldName);
        for (ObjectNode node : nodes) {
            node.put(attributeName, netContent);
        }

        return this;
    }

    /**
     * Set property with a boolean value.
     */
    public GloriaTemplate set(FieldName fieldName, String attributeName, boolean netContent) {
        // set by ID
        List<ObjectNode> nodes = findNodesByID(fieldName);
        for (ObjectNode node : nodes) {
            node.put(attributeName, netContent);
        }

        return this;
    }

    /**
     * Removes the attribute from the matching node in every part; because lookup can create
     * missing nodes, clearing an absent id can leave behind a child holding only that id.
     */
    public GloriaTemplate clear(FieldName fieldName, String attributeName) {
        List<ObjectNode> nodes = findNodesByID(fieldName);
        for (ObjectNode node : nodes) {
            node.remove(attributeName);
        }
        return this;
    }

    @Override
    public String toString() {
        // Goes through asJsonNode, so each call re-applies features and processors to the tree.
        return asJsonNode().toString();
    }

    public JsonNode asJsonNode() {
        // load UX features with TemplateName
        loadFeatures();
        if (mProcessorList != null) {
            for (TemplateProcessor p : mProcessorList) {
                // Processors mutate mListTemplate in place, so a second call applies them again to
                // the already processed tree.
                p.process(this);
            }
        }
        return mListTemplate;
    }

    private void loadFeatures() {
        if (mFeatureProviderMap == null || mFeatureProviderMap.isEmpty()) {
            // do nothing if no configuration is found
            return;
        }
        // A missing or non-object feature_set is replaced by a new empty object node.
        JsonNode featureNode = mListTemplate.get(FEATURE_SET);
        if (featureNode == null || !featureNode.isObject()) {
            featureNode = mListTemplate.putObject(FEATURE_SET);
        }
        // create or get and object node and put in all providers
        ObjectNode featureSetNode = (ObjectNode) featureNode;
        for (TemplateFeatureProvider provider : mFeatureProviderMap.values()) {
            JsonNode featureItem = provider.getConfig();
            if (featureItem != null) {
                // Entries are keyed by getFeatureName and replace a same-named entry already in
                // the template; a provider returning null leaves any existing entry as it is.
                featureSetNode.put(provider.getFeatureName(), featureItem);
            }
        }
    }

    /**
     * Returns the live tree without running features or processors, so edits to the result change
     * this template.
     */
    public JsonNode getOriginalTemplate() {
        return mListTemplate;
    }

    /**
     * @return ArrayNode if resources is available, NULL if it is not defined in markup
     */
    ArrayNode getResources() {
        // The cast fails with ClassCastException if resources exists but is not an array.
        return (ArrayNode) mListTemplate.get(PAYLOAD).get(RESOURCES);
    }

    /**
     * Replaces any existing resources value; ResourceProcessor uses this to attach a new array
     * before filling it.
     */
    void setResources(ArrayNode resources) {
        ((ObjectNode) mListTemplate.get(PAYLOAD)).put(RESOURCES, resources);
    }

    /**
     * Set metadata and version for the whole template JsonNode tree.
     */
    private void initMetadata() {
        Map<String, Object> map = new HashMap<>();
        // Needs mTemplateProperties to be non-null; the template name's path and the speechlet id
        // become metadata.values.
        map.put(TEMPLATE_NAME_KEY, mTemplateProperties.getTemplateName().getPath());
        map.put(SPEECHLET_ID_KEY, mSpeechletId);
        setMetadata(generateMetadataNode(map));
    }

    /**
     * Set metadata tree for the whole template JsonNode tree.
     */
    private void setMetadata(ObjectNode metadata) {
        LOGGER.log(Level.FINE, "setting metadata: " + metadata.toString());
        // Replaces any metadata object that the template JSON already carried.
        mListTemplate.put(METADATA, metadata);
    }

    /**
     * Generate an JsonObject using map and a version number for the metadata.
     */
    public ObjectNode generateMetadataNode(Map<String, ?> metadataValues) {
        ObjectNode metadata = OBJECT_MAPPER.createObjectNode();
        // A null or empty map yields an empty object with no version; e.g. {templateName: "list",
        // speechletId: "s1"} yields
        // {"version":1,"values":{"templateName":"list","speechletId":"s1"}}.
        if (metadataValues != null && !metadataValues.isEmpty()) {
            metadata.put(VERSION, METADATA_VERSION);
            try {
                ObjectNode valuesNode = OBJECT_MAPPER.convertValue(metadataValues, ObjectNode.class);
                metadata.put("values", valuesNode);
            } catch (IllegalArgumentException e) {
                // convertValue rejects values it cannot map to JSON
                LOGGER.log(Level.SEVERE, "Metadata map contains invalid value type: " + metadataValues);
            }
        }
        // After a conversion failure the node keeps its version but has no values.
        return metadata;
    }

    TemplateProperties getTemplateProperties() {
        return mTemplateProperties;
    }

    public List<ObjectNode> findNodesByID(FieldName fieldName) {
        // One entry per part from getTemplateParts, in the same order; when the part is absent
        // everywhere the list is empty and the setters do nothing.
        List<ObjectNode> objectNodes = new ArrayList<>();
        List<JsonNode> templates = getTemplateParts(fieldName.part);
        for (JsonNode template : templates) {
            // The entry is null when that part is not a JSON object.
            ObjectNode node = findNodeByIdHelper(fieldName, template);
            objectNodes.add(node);
        }
        return objectNodes;
    }

    /**
     * Looks in a single part only; for version 2 that is the part under payload.templates exactly,
     * not under other templates* keys.
     */
    public ObjectNode findNodeByID(FieldName fieldName) {
        JsonNode root = getTemplatePart(fieldName.part);
        return findNodeByIdHelper(fieldName, root);
    }

    private ObjectNode findNodeByIdHelper(FieldName fieldName, JsonNode root) {
        ObjectNode node = null;
        if (root != null && root.isObject()) {
            // Search comes first; the creation below happens only when no node with this id exists
            // in the part.
            node = findInternal((ObjectNode) root, fieldName.name);
            // Create object by ID
            if (node == null) {
                // findValue searches the whole subtree, so a layout key at any depth allows
                // creation, yet the new child always goes into the root's own children array,
                // which withArray creates if absent.
                JsonNode rootLayout = root.findValue(LAYOUT);
                if (rootLayout != null) {
                    JsonNode children = root.withArray(CHILDREN);
                    ArrayNode arrChildren = (ArrayNode) children;
                    node = arrChildren.addObject().put(ID, fieldName.name);
                } else {
                    // With no layout anywhere, the returned node is detached from the tree, so
                    // writes to it are lost.
                    node = OBJECT_MAPPER.createObjectNode();
                }
            }
        } else {
            // Null is returned for a missing or non-object part.
            LOGGER.log(Level.INFO, String.format("Field part: %s is not an object", fieldName.part));
        }
        return node;
    }

    /**
     * Depth-first pre-order search that descends only through children arrays; the first node
     * whose id text equals target wins, and ids compare as text, so a numeric id 5 matches "5".
     */
    protected ObjectNode findInternal(ObjectNode node, String target) {
        JsonNode idOfNode = node.get(ID);
        if (idOfNode != null && idOfNode.asText().equals(target)) {
            return node;
        }

        JsonNode children = node.get(CHILDREN);
        if (children != null && children.isArray()) {
            for (JsonNode layoutItem : children) {
                if (layoutItem.isObject()) {
                    ObjectNode result = findInternal((ObjectNode) layoutItem, target);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    private List<JsonNode> getTemplateParts(String part) {
        List<JsonNode> templates = new ArrayList<>();
        // Dispatches on the root's version number; any other value gives an empty list.
        switch (mListTemplate.get(VERSION).asInt()) {
            case 1:
                JsonNode t = mListTemplate.get(PAYLOAD).get(part);
                if (t != null) {
                    templates.add(t);
                }
            // Version 1 falls through into this branch, so its list holds payload.<part> followed
            // by the part under each templates* key.
            case 2:
                JsonNode payload = mListTemplate.get(PAYLOAD);
                Iterator<String> it = payload.fieldNames();
                while (it.hasNext()) {
                    String key = it.next();
                    // Any payload key starting with "templates" counts, e.g. "templates" and
                    // "templates_detail", in the payload's field order.
                    if (key.startsWith(TEMPLATES)) {
                        JsonNode currentTemplate =
                                payload.get(key).get(part);
                        if (currentTemplate != null) {
                            templates.add(currentTemplate);
                        }
                    }
                }
                break;
        }
        return templates;
    }

    private JsonNode getTemplatePart(String part) {
        JsonNode root = null;
        // Same version dispatch as getTemplateParts; unknown versions give null.
        switch (mListTemplate.get(VERSION).asInt()) {
            case 1:
                root = mListTemplate.get(PAYLOAD).get(part);
                break;
            case 2:
                root = mListTemplate.get(PAYLOAD).get(TEMPLATES).get(part);
                break;
        }
        return root;
    }

}
