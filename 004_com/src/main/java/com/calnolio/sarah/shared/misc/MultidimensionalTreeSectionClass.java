/*
 * Adds three settings, fixed at construction, to the tree section: the OID of the root node, the
 * ordered list of tree dimensions and whether the inner trees may be removed. All other section
 * data passes unchanged to TreeSectionClass.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.lisa.doc.html.MediaDocument;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * Section of a multidimensional tree: a tree section that also knows the root node, the tree's
 * dimensions and whether its inner trees may be removed.
 */
public class MultidimensionalTreeSectionClass extends TreeSectionClass {

    private final long rootNodeOID;
    private final List<TreeDimension> treeDimensions;
    private final boolean treeKillable;

    public MultidimensionalTreeSectionClass(long treeOid, @NotNull NameData name, String sectionGeneratorClassName,
                                            MediaDocument description, @NotNull Symbol symbol, boolean licensed,
                                            long rootNodeOID, List<TreeDimension> treeDimensions, boolean treeKillable) {
        super(treeOid, name, sectionGeneratorClassName, description, symbol, licensed);
        this.rootNodeOID = rootNodeOID;
        // The list is copied so later changes to the caller's list do not reach this section; a
        // null list throws a NullPointerException here.
        this.treeDimensions = new ArrayList<>(treeDimensions);
        this.treeKillable = treeKillable;
    }

    public long getRootNodeOID() {
        return rootNodeOID;
    }

    public List<TreeDimension> getTreeDimensions() {
        // Returns the internal copy itself, so a caller that changes it changes this section.
        return treeDimensions;
    }

    public boolean isTreeKillable() {
        return treeKillable;
    }
}
