/*
 * Definition node for EQUAL qualifiers that picks the next value node by exact match on the
 * device's value. An unknown value yields null, with no fallback at this level. The parent value
 * node then tries its other branches or its own retriever.
 */
package com.amazon.multimodal.gloria.provider.qualifier.node;

import com.amazon.multimodal.gloria.provider.qualifier.QualifierValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nodes describing a definition of a QualifierValueNode through equivalence
 */
public class SetQualifierDefinitionNode<T> extends QualifierDefinitionNode<T> {
    public SetQualifierDefinitionNode(NodeFactory<T> nodeFactory) {
        this(nodeFactory, new HashMap<QualifierValue<?>, QualifierValueNode<T>>());
    }

    public SetQualifierDefinitionNode(NodeFactory nodeFactory,
                                   Map<QualifierValue<?>, QualifierValueNode<T>> mapValueToNode) {
        super(nodeFactory, mapValueToNode);
    }

    /**
     * Overrides {@link com.amazon.multimodal.gloria.provider.qualifier.node.Node#resolve(
     *        String, List)}
     *
     * Direct resolution for the next node reached by equivalence of value of this definition
     *
     * @param orderedDeviceQualifierValues qualifier values ordered by their definition order
     * @return resource or null if not installed/configured
     */
    @Override
    public T resolve(String resourceName,
                                    List<QualifierValue<?>> orderedDeviceQualifierValues) {
        final QualifierValue<?> currentQualifierValue = orderedDeviceQualifierValues.get(0);
        final QualifierValueNode<T> nextNode = mMapValueToNode.get(currentQualifierValue);
        // The head value is consumed here, and the remaining device values go to the chosen value
        // node.
        return null == nextNode ? null :
            nextNode.resolve(resourceName, 
                orderedDeviceQualifierValues.subList(1, orderedDeviceQualifierValues.size()));
    }
}
