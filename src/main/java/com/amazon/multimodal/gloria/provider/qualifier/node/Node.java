/*
 * Base of a resource tree whose levels alternate between value nodes and definition nodes. install
 * walks a path of qualifier values, adding missing nodes, and puts a retriever at the end. resolve
 * walks the same kind of path with a device's values and returns the first non-null resource
 * found. Subclasses decide how children are chosen and how a miss falls back.
 */
package com.amazon.multimodal.gloria.provider.qualifier.node;

import com.amazon.multimodal.gloria.provider.qualifier.QualifiedRetriever;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierValue;

import java.util.List;

/**
 * Tree node specific to the qualified device configuration.
 * This class is part of the internal configuration/resource model.
 */
public abstract class Node<T> {

    Node(NodeFactory nodeFactory) {
        mNodeFactory = nodeFactory;
    }

    /**
     * Installs the a retriever under the given
     * values for all qualifiers ordered by their definition order on the path down from this node
     *
     * @param qualifiedRetriever post-condition: qualifiedRetriever is
     *                           accessible by following the specified orderedQualifierValues
     * @param orderedQualifierValues path to follow from this node for installation of the retriever
     */
    abstract public void install(
            QualifiedRetriever<T> qualifiedRetriever,
            List<QualifierValue<?>> orderedQualifierValues);

    /**
     *
     * @param resourceName name of the resource to resolve resource name
     * @param orderedDeviceQualifierValues qualifier values of the device module
     *                               (ordered by their definition)
     * @return a resource (object), resolution rules are node specific;
     * null is allowed for no result (see Implementation in subclasses)
     */
    abstract public T resolve(
        String resourceName,
        List<QualifierValue<?>> orderedDeviceQualifierValues);

    /**
     * Shared with subclasses so each node can create its children through the same factory while
     * installing.
     */
    protected NodeFactory mNodeFactory;
}
