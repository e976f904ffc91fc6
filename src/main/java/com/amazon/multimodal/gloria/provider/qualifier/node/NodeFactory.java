/*
 * Creates the tree's nodes and picks the child matching strategy. EQUAL definitions get
 * exact-match set nodes; all other types get range nodes that work on Integer values.
 */
package com.amazon.multimodal.gloria.provider.qualifier.node;

import com.amazon.multimodal.gloria.provider.qualifier.QualifierDefinition;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierType;

/**
 * Factory for construction of nodes
 */
public class NodeFactory<T> {
    /**
     * Creates QualifierValueNode
     */
    public QualifierValueNode<T> createQualifierValueNode() {
        return new QualifierValueNode<>(this);
    }

    /**
     * Creates QualifierDefinitionNode according to the qualifier type:
     * a set node for EQUAL, a range node for any other type
     */
    public QualifierDefinitionNode<T> createQualifierDefinitionNode(
        QualifierDefinition definition) {

        // Range nodes cast their values to QualifierValue<Integer>, which fits because
        // ValueProcessor builds Integer values for every non-EQUAL definition.
        return definition.getType() == QualifierType.EQUAL ? new SetQualifierDefinitionNode<>(this)
                : new RangeQualifierDefinitionNode<>(this);
    }
}
