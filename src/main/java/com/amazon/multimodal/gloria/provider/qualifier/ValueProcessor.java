/*
 * Turns a qualifier string into a map from each configured definition to its parsed value. The
 * string must fully match mAcceptedValues. Each capturing group is then read in the order of
 * mOrderedDefinitions. EQUAL definitions keep the group text; every other type is parsed as an
 * Integer.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Processor for converting values for qualifiers into QualifierValues
 */
public class ValueProcessor {

    /**
     * Capturing group n of this pattern carries the value for element n-1 of mOrderedDefinitions,
     * so the group count must cover the list size.
     */
    private final Pattern mAcceptedValues;
    private final List<QualifierDefinition> mOrderedDefinitions;

    /**
     * Creates ValueProcessor
     *
     * @param acceptedValues pattern whose capturing groups correspond, in order,
     *                       to the definitions in <pre>orderedDefinitions</pre>
     * @param orderedDefinitions definitions describing the capturing groups of <pre>acceptedValues</pre>,
     *                           in group order
     */
    public ValueProcessor(
            Pattern acceptedValues,
            List<QualifierDefinition> orderedDefinitions) {
        mAcceptedValues = acceptedValues;
        mOrderedDefinitions = orderedDefinitions;
    }

    /**
     * Constructs Map with QualifierValue for given values
     * according to the definitions configured
     *
     * @return Map with keys equal to definitions and value/null for undefined
     * qualifiers. Returns null if the given string does not match the accepted values
     */
    public Map<QualifierDefinition, QualifierValue<?>> constructQualifierValuesFor(
            String qualifierAsString) {

        final Matcher matcher = mAcceptedValues.matcher(qualifierAsString);
        Map<QualifierDefinition, QualifierValue<?>> constructedQualifierValues = null;

        // A non-matching input skips everything below and returns null, not an empty map.
        if (matcher.matches()) {
            // The matcher is reset and find() is run so that the group() calls below read from a
            // freshly found match.
            matcher.reset();
            constructedQualifierValues = new HashMap<>(mOrderedDefinitions.size());
            matcher.find(); // start grouping

            final int size = mOrderedDefinitions.size();
            for (int i = 0; i < size; i++) {
                final QualifierDefinition currentDefinition = mOrderedDefinitions.get(i);
                // Regex groups are numbered from 1 (group 0 is the whole match), so definition i
                // reads group i + 1.
                final String currentGroup = matcher.group(i + 1);
                // A group that took no part in the match yields null. Its definition is still put
                // as a key, so callers can tell "not set" from "not configured".
                if (currentGroup != null) {
                    final QualifierValue<?> qualifierValue;
                    if (QualifierType.EQUAL == currentDefinition.getType()) {
                        // definition type matching
                        qualifierValue = new QualifierValue<>(currentGroup, currentDefinition);
                    } else {
                        // Any non-EQUAL definition is parsed as an Integer, and non-numeric group
                        // text throws NumberFormatException out of this method. Example: groups
                        // "en" and "600" for definitions [EQUAL, other] map to the string "en" and
                        // the integer 600.
                        qualifierValue =
                                new QualifierValue<>(new Integer(currentGroup), currentDefinition);
                    }
                    constructedQualifierValues.put(currentDefinition, qualifierValue);
                } else {
                    // not set, qualifier value should be null
                    constructedQualifierValues.put(currentDefinition, null);
                }
            }
        }
        return constructedQualifierValues;
    }
}
