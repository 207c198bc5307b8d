/*
 * Builds a folder tree node from an existing node, then lets an IdentifiableView supply its name,
 * name data and data. The constructor copies the ID, name data, delegate class, taskable flag,
 * symbol and row format from the given node. The overridden getters read from the identifiable
 * instead, so the shown name follows that view, not the copied one.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public class NameDelegateTreeDataNode extends FolderTreeDataNode {
	private final IdentifiableView identifiable;
	
	public NameDelegateTreeDataNode(final TreeDataNode node, final IdentifiableView identifiable, final URIPath arrowURIPath) {
		super(node.getObjectID(), node.getNameData(), node.getDelegateClass(), node.isTaskable(), arrowURIPath);
		this.identifiable = identifiable;
		setSymbol(node.getSymbol());
		setRowFormatID(node.getRowFormatID());
	}
	
	/**
	 * Creates a copy of the current instance including the change event
	 * protocol settings where present.
	 * 
	 * @return copy of this instance.
	 */
	@Override
	public TreeDataNode stripToTreeDataNode() {
		// The stripped base copy is wrapped again with the same identifiable and URI path, so the
		// copy keeps delegating its names. Change-event protocol settings are copied only when
		// enabled, and the owner class name only when it is not null.
		final TreeDataNode result = new NameDelegateTreeDataNode(super.stripToTreeDataNode(),identifiable, getUriPath());
		if ( this.isShowChangeEventProtocolEnabled() ) {
			result.setShowChangeEventProtocolEnabled();
			result.setShowChangeEventProtocolOID(getChangeEventProtocolOID());
			if ( this.getChangeEventOwnerClassName() != null )
				result.setChangeEventOwnerClassName(this.getChangeEventOwnerClassName());
		} 
		return result;
	}

	@Override
	public String toString() {
		// Formatting goes through toData, so the display text comes from the identifiable.
		return DisplayDataFormatContextManager.toDisplayString((Supplier<Data>) this::toData);
	}

	@NotNull
	@Override
	public Data toData() {
		return identifiable.toData();
	}
	
	@Override
	public String getName() {
		return identifiable.getName();
	}
	
	@NotNull
	@Override
	public NameData getNameData() {
		return identifiable.getNameData();
	}
}
