/*
 * Loads a versioned JSON asset of qualifier definitions and turns it into an ordered list of
 * ValueProcessors, one per top-level entry. Each processor gets a pattern compiled from
 * acceptedValues and the base definitions it covers. A plain entry yields one definition, and a
 * composite entry yields one per child. Every base definition takes its priority from a running
 * counter, so priority follows file order across the whole table. Qualifiers calls
 * constructQualifierValuesFor to turn a string into definition-value pairs.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

import android.content.Context;
import android.content.res.AssetManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * QualifierTable represents all ordered QualifierDefinitions for a particular version.
 */
public class QualifierTable {

    private static final String QUALIFIER_TABLE_PATH = "qualifier_table/v%d.json";
    private static String NAME = "name";
    private static String TYPE = "type";
    private static String ACCEPTED_VALUES = "acceptedValues";
    private static String CHILDREN = "children";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Kept in file order; constructQualifierValuesFor relies on that order to pick the first
     * match.
     */
    private List<ValueProcessor> mOrderedValueProcessor;
    private int mVersion;
    /**
     * Counts the base definitions created so far; each new definition takes the current value as
     * its priority before the count is incremented.
     */
    private int mSize;

    /**
     * Uses the default path for the QualifierTable version specified
     */
    public QualifierTable(int version, Context context) throws IOException {
        this(String.format(QUALIFIER_TABLE_PATH, version), version, context);
    }

    public QualifierTable(String pathToTable, int version, Context context) throws IOException {
        mOrderedValueProcessor = new ArrayList<>();
        mVersion = version;
        mSize = 0;
        populateTable(pathToTable, context);
    }

    private void populateTable(String pathToTable, Context context) throws IOException {
        AssetManager assetManager = context.getAssets();
        // The path is an asset path, for example qualifier_table/v2.json for version 2.
        InputStream jsonStream = assetManager.open(pathToTable);
        if (jsonStream == null) {
            throw new FileNotFoundException(String.format("QualifierTable version %s does not exist.", mVersion));
        }
        if (jsonStream.markSupported()) {
            // reset is called only when the stream supports marks, before Jackson reads the whole
            // tree.
            jsonStream.reset();
        }
        JsonNode parsedTable = OBJECT_MAPPER.readTree(jsonStream);
        if (!parsedTable.isArray()) {
            throw new IllegalArgumentException(String.format("QualifierTable version %s is not an array.", mVersion));
        }

        initializeOrderedQualifierDefinitions((ArrayNode) parsedTable);
    }

    private void initializeOrderedQualifierDefinitions(ArrayNode parsedTable) {
        // We take each entry of the array in order.
        // The entry is either a composite or base type.
        // A composite lists its base type definitions under
        // the children key.

        for (int i = 0; i < parsedTable.size(); i++) {
            JsonNode currentDefinitionNode = parsedTable.get(i);
            JsonNode acceptedValuesNode = currentDefinitionNode.get(ACCEPTED_VALUES);
            if (acceptedValuesNode == null) {
                throw new IllegalArgumentException("QualifierDefinition acceptedValues missing.");
            }
            // The acceptedValues text is compiled as a regular expression; invalid syntax throws
            // PatternSyntaxException and aborts loading.
            Pattern acceptedValues = Pattern.compile(acceptedValuesNode.asText());
            List<QualifierDefinition> orderedDefinitions = new ArrayList<>();
            ValueProcessor valueProcessor = new ValueProcessor(acceptedValues, orderedDefinitions);

            QualifierType type = getTypeFromDefinitionNode(currentDefinitionNode);

            // The type of the top-level entry decides its shape. Composite entries need a name and
            // a children array; any other entry is itself the single definition.
            if (QualifierType.COMPOSITE == type) {
                JsonNode childrenNode = currentDefinitionNode.get(CHILDREN);
                if (!childrenNode.isArray()) {
                    throw new IllegalArgumentException("QualifierDefinition children node is not an array.");
                }
                ArrayNode childrenArray = (ArrayNode) childrenNode;
                // Example: a composite named loc with children lang and region, placed after one
                // plain entry, gives loc - lang at priority 1 and loc - region at priority 2.
                for (int j = 0; j < childrenArray.size(); j++) {
                    addDefinitionFromNode(childrenArray.get(j),
                            getNameFromDefinitionNode(currentDefinitionNode),
                            orderedDefinitions);
                }
            } else {
                // A plain entry passes no parent, so its definition keeps its own name.
                addDefinitionFromNode(currentDefinitionNode, null, orderedDefinitions);
            }

            // One processor is added per top-level entry, so the processor count can be smaller
            // than size.
            mOrderedValueProcessor.add(valueProcessor);
        }
    }

    private QualifierType getTypeFromDefinitionNode(JsonNode definitionNode) {
        JsonNode typeNode = definitionNode.get(TYPE);
        if (typeNode == null) {
            throw new IllegalArgumentException("QualifierDefinition type missing.");
        }
        // The type text must be one of the QualifierType tokens, such as =, >= or composite.
        QualifierType type = QualifierType.fromToken(typeNode.asText());
        if (type == null) {
            throw new IllegalArgumentException("QualifierDefinition has unidentified type.");
        }
        return type;
    }

    private String getNameFromDefinitionNode(JsonNode definitionNode) {
        JsonNode nameNode = definitionNode.get(NAME);
        if (nameNode == null) {
            throw new IllegalArgumentException("QualifierDefinition name missing.");
        }
        return nameNode.asText();
    }

    private void addDefinitionFromNode(JsonNode definitionNode, String parent, List<QualifierDefinition> orderedDefinitions) {
        String name = getNameFromDefinitionNode(definitionNode);
        String s = (parent != null) ? String.format("%s - %s", parent, name) : name;
        QualifierType type = getTypeFromDefinitionNode(definitionNode);
        // Priority is assigned only here, which keeps priorities unique and dense from 0 to size
        // minus one within a table.
        QualifierDefinition definition = new QualifierDefinition(s, type, mSize);
        mSize++;
        orderedDefinitions.add(definition);
    }


    /**
     * The version of this QualifierTable
     *
     * @return the version number of this QualifierTable
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * The total number of base QualifierDefinitions represented by this QualifierTable
     *
     * @return the number of value types represented by this QualifierTable
     */
    public int size() {
        return mSize;
    }

    /**
     * Given a string representation of a qualifier: 1.0.2, de-DE, etc...,
     * return a map of [QualifierDefinition,QualifierValue] describing the construct.
     * Each value processor is checked in order of insertion.
     *
     * @return definition and value pairs, or null if string
     * cannot be understood.
     */
    public Map<QualifierDefinition, QualifierValue<?>> constructQualifierValuesFor(String value) {
        // The first processor that returns a non-null map wins, so when several patterns match,
        // the earlier file entry decides; null means no pattern accepted the string.
        int size = mOrderedValueProcessor.size();
        for (int i = 0; i < size; i++) {
            Map<QualifierDefinition, QualifierValue<?>> map = mOrderedValueProcessor.get(i).constructQualifierValuesFor(value);
            if (map != null) {
                return map;
            }
        }
        return null;
    }
}
