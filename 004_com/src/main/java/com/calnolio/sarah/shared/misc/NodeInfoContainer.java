package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the client needs to know about a node for its popup menu: the nodes that may be created
 * under it, what may be done with it, its link nodes and the tree it lives in.
 */
public class NodeInfoContainer implements Serializable {

    private final List<NodeCreationConfig> creationConfigs;
    private final String propertiesDialogGeneratorJavaClassName;
    private final boolean cuttable;
    private final boolean deletable;
    private final boolean copyable;
    private final boolean pasteOfHyperlinksAllowed;
    private final boolean customizable;
    @Nullable
    private final String additionalUserActionListControllerJavaClassName;
    private final Set<? extends IdentifiableView> linkNodeSet;
    @Nullable
    private final TreeInfo treeInfo;

    public NodeInfoContainer(@NotNull List<NodeCreationConfig> creationConfigs, String propertiesDialogGeneratorJavaClassName,
                             boolean cuttable, boolean deletable, boolean copyable, boolean pasteOfHyperlinksAllowed,
                             boolean customizable, @Nullable String additionalUserActionListControllerJavaClassName,
                             @NotNull Set<? extends IdentifiableView> linkNodeSet, @Nullable TreeInfo treeInfo) {
        this.creationConfigs = new ArrayList<>(creationConfigs);
        this.propertiesDialogGeneratorJavaClassName = propertiesDialogGeneratorJavaClassName;
        this.cuttable = cuttable;
        this.deletable = deletable;
        this.copyable = copyable;
        this.pasteOfHyperlinksAllowed = pasteOfHyperlinksAllowed;
        this.customizable = customizable;
        this.additionalUserActionListControllerJavaClassName = additionalUserActionListControllerJavaClassName;
        this.linkNodeSet = new HashSet<>(linkNodeSet);
        this.treeInfo = treeInfo;
    }

    public List<NodeCreationConfig> getCreationConfigs() {
        return creationConfigs;
    }

    public String getPropertiesDialogGeneratorJavaClassName() {
        return propertiesDialogGeneratorJavaClassName;
    }

    public boolean isCuttable() {
        return cuttable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isCopyable() {
        return copyable;
    }

    public boolean isPasteOfHyperlinksAllowed() {
        return pasteOfHyperlinksAllowed;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    @Nullable
    public String getAdditionalUserActionListControllerJavaClassName() {
        return additionalUserActionListControllerJavaClassName;
    }

    /**
     * The link nodes that point to this node, typed as the caller needs them.
     */
    @SuppressWarnings("unchecked")
    public <T extends IdentifiableView> Set<T> getLinkNodeSet() {
        return (Set<T>) linkNodeSet;
    }

    @Nullable
    public TreeInfo getTreeInfo() {
        return treeInfo;
    }

    /**
     * The tree a node lives in. For an inner tree of a multidimensional tree, the tree OID is that
     * of the multidimensional tree (it owns the permission) and the inner tree OID that of the
     * inner tree.
     */
    public static class TreeInfo implements Serializable {

        public enum TreeType {
            DEFAULT,
            MULTIDIMENSIONAL_TREE
        }

        private final long treeOID;
        private final long innerTreeOID;
        private final long rootOID;
        private final TreeType treeType;
        private final List<TreeDimension> treeDimensions = new ArrayList<>();

        public TreeInfo(long treeOID, long rootOID, TreeType treeType) {
            this(treeOID, treeOID, rootOID, treeType);
        }

        public TreeInfo(long treeOID, long innerTreeOID, long rootOID, TreeType treeType) {
            this.treeOID = treeOID;
            this.innerTreeOID = innerTreeOID;
            this.rootOID = rootOID;
            this.treeType = treeType;
        }

        public TreeInfo addTreeDimension(Collection<TreeDimension> dimensions) {
            treeDimensions.addAll(dimensions);
            return this;
        }

        public long getTreeOID() {
            return treeOID;
        }

        public TreeType getTreeType() {
            return treeType;
        }
    }
}
