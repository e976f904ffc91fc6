/*
 * Holds one qualifier definition level of the tree and maps each installed value of that
 * definition to a value node. Installing consumes the first value of the path, creates the value
 * node on first use, and hands the rest of the path down. Subclasses provide resolve, which
 * chooses the value node for a device value.
 */
package com.amazon.multimodal.gloria.provider.qualifier.node;

import com.amazon.multimodal.gloria.provider.qualifier.QualifiedRetriever;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nodes describing the current qualifier definition and following QualifierValueNodes
 */
public abstract class QualifierDefinitionNode<T> extends Node<T> {

    public QualifierDefinitionNode(NodeFactory<T> nodeFactory,
                                   Map<QualifierValue<?>, QualifierValueNode<T>> mapValueToNode) {
        super(nodeFactory);
        mMapValueToNode = mapValueToNode;
    }

    public QualifierDefinitionNode(NodeFactory nodeFactory) {
        this(nodeFactory, new HashMap<QualifierValue<?>, QualifierValueNode<T>>());
    }

    @Override
    public void install(QualifiedRetriever<T> qualifiedRetriever,
                                           List<QualifierValue<?>> orderedQualifierValues) {
        // The list must be non-empty. Its head is the value for this node's definition, because
        // the parent value node passes the list on without removing it.
        final QualifierValue<?> currentQualifierValue = orderedQualifierValues.get(0);
        QualifierValueNode<T> nextNode = mMapValueToNode.get(currentQualifierValue);

        // Paths sharing this value reuse one child, so two retrievers installed under the same
        // value end up beneath the same node.
        if (null == nextNode){
            nextNode = mNodeFactory.createQualifierValueNode();
            mMapValueToNode.put(currentQualifierValue, nextNode);
        }

        // The head is dropped here, so the child value node sees only the qualifiers that follow.
        nextNode.install(
                qualifiedRetriever,
                orderedQualifierValues.subList(1, orderedQualifierValues.size()));
    }

    /**
     * Keys are matched with the value's own equality; range subclasses also keep these keys in a
     * sorted list.
     */
    protected Map<QualifierValue<?>, QualifierValueNode<T>> mMapValueToNode;
}
