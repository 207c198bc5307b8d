/*
 * Extends the object-based generator parameter with a map from each TreeDimension to one tree
 * element id. Entries are added through setDimensionElement and read back per dimension. Because
 * the map takes part in equals and hashCode, parameters with different dimension choices are
 * distinct.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DimensionsDataModelGeneratorParameter extends ObjectDataModelGeneratorParameter {
    private final Map<TreeDimension, Long> dimensionElements = new HashMap<>();

    public <T extends DataModelGenerator> DimensionsDataModelGeneratorParameter(final Class<T> dataModelGeneratorClass,
                                                                                final long objectID) {
        super(dataModelGeneratorClass, objectID);
    }

    public DimensionsDataModelGeneratorParameter(final long objectID) {
        super(objectID);
    }

    public long getDimensionElement(final TreeDimension dimension) {
        // The assert runs only when assertions are enabled. Otherwise an absent dimension makes
        // get return null, and unboxing that to long throws NullPointerException.
        assert dimensionElements.containsKey(dimension);
        return dimensionElements.get(dimension);
    }

    public void setDimensionElement(final TreeDimension dimension, final long treeElementID) {
        // Setting the same dimension again replaces its earlier element id.
        dimensionElements.put(dimension, treeElementID);
    }

    public Set<TreeDimension> getDimensions() {
        // Returns the live key set view of the map, so removing a key from it also removes the
        // mapping.
        return dimensionElements.keySet();
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;

        final DimensionsDataModelGeneratorParameter that = (DimensionsDataModelGeneratorParameter)other;

        return dimensionElements.equals(that.dimensionElements);
    }

    @Override
    public int hashCode() {
        // Combines the parent hash with the map hash using the usual 31 multiplier, consistent
        // with equals.
        return  31 * super.hashCode() + dimensionElements.hashCode();
    }
}
