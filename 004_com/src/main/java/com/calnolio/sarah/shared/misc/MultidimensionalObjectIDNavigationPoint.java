package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * Navigation point to a node of an inner tree of a multidimensional tree; it also carries the
 * dimension elements that select the inner tree.
 */
public class MultidimensionalObjectIDNavigationPoint extends ObjectIDNavigationPoint {

    private final Map<TreeDimension, IdentifiableView> dimensions;

    public MultidimensionalObjectIDNavigationPoint(String sectionKey, @NotNull NameData name, long objectID,
                                                   Map<TreeDimension, IdentifiableView> dimensions) {
        super(sectionKey, name, objectID);
        this.dimensions = new HashMap<>(dimensions);
    }

    public Map<TreeDimension, IdentifiableView> getDimensions() {
        return dimensions;
    }
}
