/*
 * Holds the fixed description of one node type and builds nodes of that type. The getters return
 * the values given at construction. createNode either calls the optional no-argument constructor
 * function or decodes a node from an XML element through the element constructor. isActivated
 * answers whether the type is usable from its optional feature preview key, and isLicensed answers
 * it from the license module the type requires.
 */
package com.calnolio.sarah.database.model.nodetype;

import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_encode.DecodingException;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultNodeMetaInfo implements NodeMetaInfo {

    @NotNull
    private final NodeID nodeId;
    @NotNull
    private final UIName typeName;
    @NotNull
    private final Symbol symbol;
    /**
     * Null for types that can only be decoded from an element; in that case createNode() throws
     * IllegalStateException.
     */
    @Nullable
    private final DefaultConstructor<?> defaultConstructor;
    @NotNull
    private final ElementConstructor<?> elementConstructor;
    @NotNull
    private final LicenseModule necessaryModule;
    @NotNull
    private final List<TreeDimension> treeDimensions;
    @Nullable
    private final FeaturePreviewKey featurePreviewKey;

    public <T extends Node> DefaultNodeMetaInfo(@NotNull NodeID id, @NotNull UIName name, @NotNull Symbol symbol, @Nullable DefaultConstructor<T> constructor, @NotNull ElementConstructor<T> elementConstructor, @NotNull LicenseModule module) {
        // Defaults to no tree dimensions and no feature preview key, so a type built this way is
        // always activated.
        this(id, name, symbol, constructor, elementConstructor, module, Collections.emptyList(), null);
    }

    public <T extends Node> DefaultNodeMetaInfo(@NotNull NodeID nodeId, @NotNull UIName typeName, @NotNull Symbol symbol, @Nullable DefaultConstructor<T> defaultConstructor, @NotNull ElementConstructor<T> elementConstructor, @NotNull LicenseModule necessaryModule, List<TreeDimension> treeDimensions, @Nullable FeaturePreviewKey featurePreviewKey) {
        this.nodeId = nodeId;
        this.typeName = typeName;
        this.symbol = symbol;
        this.defaultConstructor = defaultConstructor;
        this.elementConstructor = elementConstructor;
        this.necessaryModule = necessaryModule;

        // An empty input is swapped for the shared empty list. Otherwise List.copyOf keeps an
        // unmodifiable snapshot, so later changes to the caller's list are not seen, and it
        // rejects null elements.
        if (treeDimensions.isEmpty()) {
            this.treeDimensions = Collections.emptyList();
        } else {
            this.treeDimensions = List.copyOf(treeDimensions);
        }


        this.featurePreviewKey = featurePreviewKey;
    }

    @Override
    public NodeID getNodeId() {
        return nodeId;
    }

    @Override
    public UIName getTypeName() {
        return typeName;
    }

    @Override
    public Symbol getSymbol() {
        return symbol;
    }

    @Override
    public LicenseModule getNecessaryModule() {
        return necessaryModule;
    }

    @Override
    public List<TreeDimension> getTreeDimensions() {
        return treeDimensions;
    }

    @Override
    public boolean isActivated() {
        // A missing key means the type is not gated by a feature preview and counts as activated.
        return featurePreviewKey == null || featurePreviewKey.isActivated();
    }

    @Override
    public Node createNode() {
        if (defaultConstructor == null) {
            throw new IllegalStateException("NodeMetaInfo with " + nodeId + " has no default constructor!");
        }
        return defaultConstructor.createNode();
    }

    @Override
    public Node createNode(LNElement element) throws DecodingException {
        return elementConstructor.createNode(element);
    }

    @Override
    public boolean isLicensed(@NotNull License license) {
        // True only when the license's module collection contains exactly the module this type
        // requires.
        return license.getLicenseModules().contains(necessaryModule);
    }

}
