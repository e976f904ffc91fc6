/*
 * Keeps one tree of QualifierValueNodes per base name and uses two converters to place entries in
 * the trees and find them. install turns its object into Qualifiers, orders the values by
 * definition priority, and hands that path plus a retriever to the root node. resolve does the
 * same with the resolve converter and asks the root node for a resource along that path. Only
 * install creates roots, so resolving a base name that was never installed returns null.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

import android.util.Log;

import com.amazon.multimodal.gloria.provider.qualifier.node.NodeFactory;
import com.amazon.multimodal.gloria.provider.qualifier.node.QualifierValueNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QualifierSystem is a lookup system for the best matching RETURN node on a tree of QualifierValueNodes.
 * <p>
 * To install an item into the QualifierSystem, a QualifierConverter is required to process an object
 * of type INSTALL into an ordered list of QualifierValues for a QualifierSystem to install into its
 * QualifierValueNodes.
 * Conversely, to resolve data, a QualifierConverter is required to process an object
 * of type RESOLVE into an ordered list of QualifierValues for a QualifierSystem to traverse.
 *
 * @param <INSTALL> the type of object to install
 * @param <RESOLVE> the type of object to resolve
 * @param <RETURN>  the type of object that this system handles and returns
 */
public class QualifierSystem<INSTALL, RESOLVE, RETURN> {

    private static String TAG = QualifierSystem.class.getSimpleName();

    private QualifierConverter<INSTALL> mInstallConverter;
    private QualifierConverter<RESOLVE> mResolveConverter;
    /**
     * Root node per base name, shared by install and resolve; nothing here ever removes an entry.
     */
    private Map<String, QualifierValueNode<RETURN>> mMapBaseNameToRootNode;

    private NodeFactory<RETURN> mNodeFactory;


    public QualifierSystem(QualifierConverter<INSTALL> installConverter, QualifierConverter<RESOLVE> resolveConverter) {
        // The default setup gets a fresh NodeFactory and an empty HashMap.
        this(installConverter, resolveConverter, new NodeFactory<RETURN>(), new HashMap<String, QualifierValueNode<RETURN>>());
    }

    public QualifierSystem(QualifierConverter<INSTALL> installConverter, QualifierConverter<RESOLVE> resolveConverter,
                    NodeFactory<RETURN> nodeFactory, Map<String, QualifierValueNode<RETURN>> mapBaseNameToRootNode) {
        mInstallConverter = installConverter;
        mResolveConverter = resolveConverter;
        mNodeFactory = nodeFactory;
        // The given map is stored, not copied, so a caller holding it sees every root that install
        // adds.
        mMapBaseNameToRootNode = mapBaseNameToRootNode;
    }

    /**
     * Install a "node" in the QualifierSystem.
     *
     * @param baseName          the unique basename identifying which QualifierSystem tree to point to.
     * @param qualifiedRetriever the retriever to generate the RETURN type object from resourceName
     * @param installObject     the object passed into the QualifierSystem's installConverter
     * @see QualifierValueNode
     */
    public void install(String baseName, QualifiedRetriever qualifiedRetriever, INSTALL installObject) {
        // find the rootNode
        QualifierValueNode<RETURN> rootNode = mMapBaseNameToRootNode.get(baseName);
        if (rootNode == null) {
            // if there's no rootNode for the baseName, then create one
            rootNode = mNodeFactory.createQualifierValueNode();
            mMapBaseNameToRootNode.put(baseName, rootNode);
        }
        // install the qualifiedRetriever into tree from the root node
        List<QualifierValue<?>> orderedQualifierValues = mInstallConverter.getQualifiersFor(installObject).toOrderedList();
        // The list is sorted by priority, so the same qualifier values always give the same path
        // whatever order they were set in; an empty Qualifiers gives an empty list.
        rootNode.install(qualifiedRetriever, orderedQualifierValues);
    }

    /**
     * Resolves the appropriate RETURN data for the given deviceType.
     * Note: The device type provided must be in the QualifierTable version of this QualifierSystem:mQualifierTable.
     *
     * @param baseName      The base name of the tree of QualifierValueNodes
     * @param resourceName  The resource name of the RETURN object we want to get
     * @param resolveObject The object passed into the QualifierSystem's resolveConverter.
     * @return the RETURN data that resolved from the QualifierSystem, or null if the baseName
     * does not point to an actual tree of QualifierValueNodes.
     */
    public RETURN resolve(String baseName, String resourceName, RESOLVE resolveObject) {
        RETURN result = null;
        QualifierValueNode<RETURN> rootNode = mMapBaseNameToRootNode.get(baseName);
        if (rootNode == null) {
            // A missing base name is logged and reported as null rather than thrown.
            Log.e(TAG, "Rootnode is null. Returning null");
            return null;
        }

        // Any exception from the resolve converter, such as a parser error for a bad qualifier
        // string, propagates to the caller.
        List<QualifierValue<?>> orderedDeviceQualifierValues = mResolveConverter.
                getQualifiersFor(resolveObject).toOrderedList();
        // The node, not this class, decides what comes back when nothing matches.
        result = rootNode.resolve(resourceName, orderedDeviceQualifierValues);

        return result;
    }

    /**
     * Simple getter for mResolveConverter
     * @return mResolveConverter
     */
    public QualifierConverter<RESOLVE> getResolveConverter() {
        return mResolveConverter;
    }

    /**
     * Simple getter for mInstallConverter
     * @return mInstallConverter
     */
    public QualifierConverter<INSTALL> getInstallConverter() {
        return mInstallConverter;
    }
}
