/*
 * Definition node for integer-valued qualifiers. The next value node is the one with the largest
 * installed value not above the device's value. Installed values are also kept in ascending order
 * in mRangeQualifierValues. When a candidate branch yields nothing, resolution steps down to the
 * next smaller installed value. The list and mMapValueToNode must stay in step: every listed value
 * has a node in the map.
 */
package com.amazon.multimodal.gloria.provider.qualifier.node;

import com.amazon.multimodal.gloria.provider.qualifier.QualifiedRetriever;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nodes describing a definition of a range, accessing the next QualifierValueNode by using the
 * closest smaller or equal value rather than equivalence between values
 */
public class RangeQualifierDefinitionNode<T> extends QualifierDefinitionNode<T> {

    public RangeQualifierDefinitionNode(NodeFactory nodeFactory) {
        this(nodeFactory, new HashMap<QualifierValue<?>, QualifierValueNode<T>>(),
            new ArrayList<QualifierValue<Integer>>());
    }
    public RangeQualifierDefinitionNode(NodeFactory<T> nodeFactory,
                            Map<QualifierValue<?>, QualifierValueNode<T>> mapQualifierToNode,
                            List<QualifierValue<Integer>> rangeQualifierValues) {
        super(nodeFactory, mapQualifierToNode);
        mRangeQualifierValues = rangeQualifierValues;
    }

    /**
     * Overrides {@link com.amazon.multimodal.gloria.provider.qualifier.node.Node#install(
     *        QualifiedRetriever, List)}
     *
     * Keeps the range qualifier values sorted to quickly identify the next node while resolving.
     */
    @Override
    public void install(QualifiedRetriever<T> qualifiedRetriever,
                        List<QualifierValue<?>> orderedQualifierValues) {
        // The sorted list is updated before super.install, because super.install is what adds the
        // map entry checked here. A value that already has a node is not listed twice. Example:
        // list [320, 600] and new value 480 give index 0, so 480 is inserted at 1, producing [320,
        // 480, 600]. A value below all others gives -1 and is inserted at 0.
        final QualifierValue<Integer> qualifierValue = (QualifierValue<Integer>) orderedQualifierValues.get(0);
        if (mMapValueToNode.get(qualifierValue) == null) {
            mRangeQualifierValues.add(
                    findClosestSmallerOrEqualValueIndex(qualifierValue) + 1,
                    qualifierValue);
        }

        super.install(qualifiedRetriever, orderedQualifierValues);
    }

    /**
     * Overrides {@link com.amazon.multimodal.gloria.provider.qualifier.node.Node#resolve(
     *        String, List)}
     *
     * Resolution goes to next closest range if no result is given for subsequent qualifiers
     *
     * @param orderedDeviceQualifierValues qualifier values ordered by their definition order
     * @return resource or null if not installed/configured
     */
    @Override
    public T resolve(String resourceName,
                                    List<QualifierValue<?>> orderedDeviceQualifierValues) {
        final QualifierValue<Integer> currentQualifierValue =
            (QualifierValue<Integer>) orderedDeviceQualifierValues.get(0);

        // Example: installed [320, 480, 600] and device value 500 give index 1, so 480 is tried
        // first and then 320. A device value below 320 gives -1, the loop never runs, and null is
        // returned.
        int closestIndex = findClosestSmallerOrEqualValueIndex(currentQualifierValue);
        // search backwards from the closest smaller or equal value

        T result = null;

        for(int i=closestIndex; i >= 0; i--) {
            final QualifierValue<?> currentClosestSmallerQualifierValue = mRangeQualifierValues.get(i);

            // Every listed value was given a node during install, so this lookup finds a node. The
            // device's head value is dropped for the next level.
            result = mMapValueToNode.get(currentClosestSmallerQualifierValue)
                        .resolve(
                            resourceName,
                            orderedDeviceQualifierValues.subList(
                                1, orderedDeviceQualifierValues.size()));
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * finds the index of the closest smaller or equal value to the qualifier value provided
     * @return -1 if not found.
     */
    private int findClosestSmallerOrEqualValueIndex(QualifierValue<Integer> qualifierValue) {
        // A linear scan from the largest value down, using QualifierValue.compareTo. It stops at
        // the first entry reporting -1 or 0 against the given value; when no entry stops the loop,
        // the counter ends at -1.
        int closestSmallerIndex;
        for (closestSmallerIndex = mRangeQualifierValues.size() - 1;
             closestSmallerIndex >= 0;
             closestSmallerIndex--) {
            final int comparison = mRangeQualifierValues.get(closestSmallerIndex)
                        .compareTo(qualifierValue);
            if ((comparison == -1) || (comparison == 0)) {
                // closest smaller equal range definition found in list
                break;
            }
        }

        return closestSmallerIndex;
    }

    /**
     * Ascending order is kept only by install inserting at the position found by
     * findClosestSmallerOrEqualValueIndex.
     */
    private List<QualifierValue<Integer>> mRangeQualifierValues;
}
