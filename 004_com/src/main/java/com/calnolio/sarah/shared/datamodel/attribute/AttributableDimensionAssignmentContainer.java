/*
 * Pairs a dimension type with a mutable assigned flag, so that a list of all types can carry one
 * flag per type. The static helper turns such a list back into only the assigned types.
 */
package com.calnolio.sarah.shared.datamodel.attribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttributableDimensionAssignmentContainer implements Serializable {

	private final AttributableDimensionType attributableDimensionType;
	private boolean assigned;

	public AttributableDimensionAssignmentContainer(AttributableDimensionType attributableDimensionType, boolean assigned) {
		this.attributableDimensionType = attributableDimensionType;
		this.assigned = assigned;
	}

	public AttributableDimensionType getAttributableDimensionType() {
		return attributableDimensionType;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	/**
	 * Keeps the input order and skips unassigned entries. An empty input gives an empty new list,
	 * and a null input throws in the loop.
	 */
	public static List<AttributableDimensionType> extractAttributableDimensionTypesFromContainer(List<AttributableDimensionAssignmentContainer> container) {
		List<AttributableDimensionType> out = new ArrayList<AttributableDimensionType>();
		for (AttributableDimensionAssignmentContainer entry : container) {
			if (entry.isAssigned()) {
				out.add(entry.getAttributableDimensionType());
			}
		}
		return out;
	}

}
