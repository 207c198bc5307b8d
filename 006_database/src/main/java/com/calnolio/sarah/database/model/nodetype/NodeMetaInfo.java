package com.calnolio.sarah.database.model.nodetype;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.List;
import java.util.NoSuchElementException;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_encode.DecodingException;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public interface NodeMetaInfo {

    /**
     *
     * @param id id of the {@link NodeMetaInfo} to check
     * @return true if a {@link NodeMetaInfo} with this id exists.
     */
    static boolean nodeMetaInfoExists(NodeID id) {
        // Only a null result counts as absent. A NoSuchElementException from the lookup is
        // rethrown as is.
        try {
            return NodeMetaInfoCache.find(id) != null;
        } catch (NoSuchElementException ex) {
            throw passThrough(ex);
        }
    }

    /**
     *
     * @param id id of the {@link NodeMetaInfo} to retrieve
     * @return the {@link NodeMetaInfo} for this id.
     * @throws java.util.NoSuchElementException if no {@link NodeMetaInfo}
     * exists for this id. Use {@link NodeMetaInfo#nodeMetaInfoExists(NodeID)}
     * for input that might be illegal or as an upfront check.
     */
    @NotNull
    static NodeMetaInfo getNodeMetaInfo(NodeID id) {
        // The cache signals an unknown id with null. Turning that into an exception means this
        // never returns null.
        NodeMetaInfo info = NodeMetaInfoCache.find(id);
        if (info == null) {
            throw new NoSuchElementException("No NodeMetaInfo was found for the node id '" + id.encode() + "'!");
        }
        return info;
    }

    NodeID getNodeId();

    UIName getTypeName();

    Symbol getSymbol();

    LicenseModule getNecessaryModule();

    List<TreeDimension> getTreeDimensions();


    /**
     * True when the type declares at least one tree dimension.
     */
    default boolean hasTreeDimensions() {
        return !getTreeDimensions().isEmpty();
    }

    boolean isActivated();

    Node createNode();

    Node createNode(LNElement element) throws DecodingException;

    boolean isLicensed(@NotNull License license);

    /**
     * Builds a fresh node without input. It may be null in DefaultNodeMetaInfo for types that only
     * exist decoded.
     */
    @FunctionalInterface
    interface DefaultConstructor<T extends Node> {

        T createNode();

    }

    /**
     * Decodes a node from an XML element. DecodingException reaches the caller.
     */
    @FunctionalInterface
    interface ElementConstructor<T extends Node> {

        T createNode(LNElement element) throws DecodingException;

    }

    /**
     * Returns its argument unchanged, so callers can write "throw passThrough(ex)".
     */
    private static NoSuchElementException passThrough(NoSuchElementException ex) {
        return ex;
    }

}
