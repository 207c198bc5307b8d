/*
 * Holds a tree node for one identifiable object shown under a state type: the constructor copies
 * the object's ID, name, delegate class, URI path and symbol into the node, and the row format
 * depends on whether the node has children. Subclasses supply the type name and the section class
 * name; two nodes count as equal when they share the same state type instance and object ID.
 */
package com.calnolio.sarah.shared.state;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * For state display in a tree it sets row style based on occurrence of sub nodes and also sets the node symbol
 */
public abstract class IdentifiableStateTreeDataNode extends TreeDataNode implements StateDPSectionClassNameHolder {

	/**
	 * The state category this node is listed under; it takes part in equality.
	 */
	private final StateTypeInterface stateType;

	public IdentifiableStateTreeDataNode(IdentifiableView identifiable,
										 StateTypeInterface stateType) {
		super(identifiable.getObjectID(), identifiable.getNameData(),
			  identifiable.getDelegateClass(), identifiable.getUriPath());
		this.stateType = stateType;
		// The node shows the identifiable's own symbol rather than a computed one.
		setSymbol(identifiable.getSymbol());
	}

	@NotNull
	public abstract Data getTypeName();

	@Override
	public final int getRowFormatID() {
		// A node with no children is drawn as a blue content row; one with children gets the
		// standard folder format.
		return getChildCount() == 0 ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_FOLDER_4_STANDARD;
	}

	@SuppressWarnings("MethodDoesntCallSuperMethod")
	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof IdentifiableStateTreeDataNode)) {
			return false;
		}
		IdentifiableStateTreeDataNode that = (IdentifiableStateTreeDataNode) obj;
		// The state type is compared by reference, so nodes under different state type instances
		// never match even with equal IDs.
		return that.stateType == this.stateType && that.getObjectID() == this.getObjectID();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * @return the stateType
	 */
	public final StateTypeInterface getStateType() {
		return stateType;
	}
}
