/*
 * Tree node for the corporate design application window, holding object IDs of three resources for
 * the left, center and right positions. Its display name is always a fixed German label, whatever
 * name data the constructor received. updateBy merges another node's state after the superclass
 * update, and stripToTreeDataNode builds a fresh copy of the node, carrying change event protocol
 * settings along only when they are enabled.
 */
package com.calnolio.sarah.shared.corporatedesign;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.datamodel.Updatable;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class CorporateDesignLogicResourceApplicationTreeDataNode extends CorporateDesignTreeDataNode {

	private long leftResourceOID;
	private long centerResourceOID;
	private long rightResourceOID;

	public CorporateDesignLogicResourceApplicationTreeDataNode(long oid, long leftResourceOID, long centerResourceOID,
			long rightResourceOID, @NotNull NameData nameData, String delegateClass, URIPath uriPath) {

		super(oid, nameData, delegateClass, uriPath);
		this.leftResourceOID = leftResourceOID;
		this.centerResourceOID = centerResourceOID;
		this.rightResourceOID = rightResourceOID;
	}

	@Override
	public String getName() {
		return DisplayDataFormatContextManager.toDisplayString(this.getNameData());
	}

	@NotNull
	@Override
	public NameData getNameData() {
		// Ignores the nameData passed to the constructor; getName and stripToTreeDataNode both
		// rely on this fixed label.
		return (NameData) UIName.DE("Anwendungsfenster");
	}

	public long getLeftResourceOID() {
		return leftResourceOID;
	}

	public long getCenterResourceOID() {
		return centerResourceOID;
	}

	public long getRightResourceOID() {
		return rightResourceOID;
	}

	@Override
	public void updateBy(Updatable item) {
		super.updateBy(item);

		// Only a node of this same class can supply the three resource IDs. Any other item leaves
		// them unchanged and is logged as fatal, though the superclass update has already been
		// applied.
		if (item instanceof CorporateDesignLogicResourceApplicationTreeDataNode) {
			CorporateDesignLogicResourceApplicationTreeDataNode node = (CorporateDesignLogicResourceApplicationTreeDataNode) item;
			this.leftResourceOID = node.leftResourceOID;
			this.centerResourceOID = node.centerResourceOID;
			this.rightResourceOID = node.rightResourceOID;
		} else {
			Logger.fatal((Data) Text.safeValueOf("I was updated by an Item of Class: " + item.getClass().getName()));
		}
	}

	@Override
	public TreeDataNode stripToTreeDataNode() {

		CorporateDesignLogicResourceApplicationTreeDataNode dto = new CorporateDesignLogicResourceApplicationTreeDataNode(getObjectID(),
				leftResourceOID, centerResourceOID, rightResourceOID, getNameData(), getDelegateClass(), getUriPath());

		// When the protocol is disabled, the copy carries only the ID, the resource IDs, the name,
		// the delegate class and the URI path; the owner class name is copied only if it is
		// non-null.
		if (this.isShowChangeEventProtocolEnabled()) {

			dto.setShowChangeEventProtocolEnabled();
			dto.setShowChangeEventProtocolOID(this.getChangeEventProtocolOID());
			dto.setSymbol(this.getSymbol());
			dto.setRowFormatID(this.getRowFormatID());

			if (this.getChangeEventOwnerClassName() != null) {
				dto.setChangeEventOwnerClassName(this.getChangeEventOwnerClassName());
			}
		}

		return dto;
	}
}
