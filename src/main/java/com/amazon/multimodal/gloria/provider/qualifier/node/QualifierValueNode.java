/*
 * Marks a reached qualifier value and may hold a retriever for resources installed at exactly this
 * path. Its children are definition nodes keyed by the definition of the next qualifier.
 * Resolution tries child branches for the device's remaining values first, and only then falls
 * back to this node's own retriever. More specific installs therefore win over less specific ones.
 */
package com.amazon.multimodal.gloria.provider.qualifier.node;

import com.amazon.multimodal.gloria.provider.qualifier.QualifiedRetriever;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierDefinition;
import com.amazon.multimodal.gloria.provider.qualifier.QualifierValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nodes representing a concrete (actual) value of a qualifier definition
 */
public class QualifierValueNode<T> extends Node<T> {
    private static String TAG = QualifierValueNode.class.getSimpleName();

    public QualifierValueNode(NodeFactory<T> nodeFactory) {
        this(nodeFactory, null /*qualifierRetriever*/, new HashMap<QualifierDefinition, QualifierDefinitionNode<T>>());
    }

    public QualifierValueNode(NodeFactory<T> nodeFactory,
                              QualifiedRetriever<T> qualifiedRetriever,
                              Map<QualifierDefinition, QualifierDefinitionNode<T>> mapDefinitionToNode) {
        super(nodeFactory);
        mQualifiedRetriever = qualifiedRetriever;
        mMapDefinitionToNode = mapDefinitionToNode;
    }

    public QualifiedRetriever<T> getQualifiedRetriever() {
        return mQualifiedRetriever;
    }

    @Override
    public void install(QualifiedRetriever<T> qualifiedRetriever,
                        List<QualifierValue<?>> orderedQualifierValues) {
        // An empty path means this node is the installation target. A later install with the same
        // path overwrites the earlier retriever.
        if (orderedQualifierValues.isEmpty()) {
            // leaf node hit
            mQualifiedRetriever = qualifiedRetriever;
        } else {
            final QualifierValue<?> nextQualifierValue = orderedQualifierValues.get(0);
            final QualifierDefinition nextDefinition = nextQualifierValue.getDefinition();
            QualifierDefinitionNode<T> nextNode = mMapDefinitionToNode.get(nextDefinition);

            if (null == nextNode){
                nextNode = mNodeFactory.createQualifierDefinitionNode(nextDefinition);
                mMapDefinitionToNode.put(nextDefinition, nextNode);
            }

            // The full list is passed on, not a sublist, because the definition node consumes its
            // head.
            nextNode.install(qualifiedRetriever, orderedQualifierValues);
        }
    }

    /**
     * Overrides {@link com.amazon.multimodal.gloria.provider.qualifier.node.Node#resolve(
     *        String, List)}
     *
     * Resolution first tries to find another branch, otherwise fall back to leaf qualifier
     *
     * @param qualifierValues qualifier values ordered by their definition order
     * @return resource or null if not installed/configured
     */
    @Override
    public T resolve(String resourceName,
                                    List<QualifierValue<?>> qualifierValues) {

        // Every remaining device value is tried, not just the first, so a branch installed only
        // for a later qualifier can still match. Example: the device has [lang=fr, width=600] and
        // only a width branch exists here. The lang value finds no child and is skipped, then the
        // width branch is resolved. The earliest value in definition order that yields a result
        // wins.
        for (int i=0; i < qualifierValues.size(); ++i) {
            final QualifierValue<?> currentQualifierValue = qualifierValues.get(i);
            final QualifierDefinitionNode<T> currentDefinitionNode = mMapDefinitionToNode.get(
                    currentQualifierValue.getDefinition());
            if (null != currentDefinitionNode) {
                final T nestedQualifierResult = currentDefinitionNode
                    .resolve(resourceName, qualifierValues.subList(i, qualifierValues.size()));
                if (null != nestedQualifierResult) {
                    return nestedQualifierResult;
                }
            }
        }

        // Reached only when no child branch produced a result. A null retriever, or one that
        // returns null, makes this node report null so the caller can keep searching.
        if (mQualifiedRetriever != null) {
            final T result = mQualifiedRetriever.retrieve(resourceName);
            if (null != result) {
                return result;
            }
        }

        return null;
    }

    private QualifiedRetriever<T> mQualifiedRetriever;
    /**
     * Holds at most one definition node per definition.
     */
    private Map<QualifierDefinition, QualifierDefinitionNode<T>> mMapDefinitionToNode;

}
