/*
 * Tree node for the corporate design PDF document settings, holding the list of selected font
 * object IDs. Like the application window node, it reports a fixed German label as its name,
 * merges another node of the same class in updateBy, and copies itself in stripToTreeDataNode,
 * carrying change event protocol settings only when they are enabled.
 */
package com.calnolio.sarah.shared.corporatedesign;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.datamodel.Updatable;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class CorporateDesignLogicResourcePDFSettingsTreeDataNode extends CorporateDesignTreeDataNode {

	private List<Long> selectedFontOIDs;

	public CorporateDesignLogicResourcePDFSettingsTreeDataNode(long oid, List<Long> selectedFontOIDs, @NotNull NameData nameData, String delegateClass, URIPath uriPath) {

		super(oid, nameData, delegateClass, uriPath);
		// Stores the caller's list reference itself, so later changes to that list show through
		// getSelectedFontOIDs.
		this.selectedFontOIDs = selectedFontOIDs;
	}

	@Override
	public String getName() {
		return DisplayDataFormatContextManager.toDisplayString(this.getNameData());
	}

	@NotNull
	@Override
	public NameData getNameData() {
		return (NameData) UIName.DE("PDF-Dokumente");
	}

	public List<Long> getSelectedFontOIDs() {
		return selectedFontOIDs;
	}

	@Override
	public void updateBy(Updatable item) {
		super.updateBy(item);

		if (item instanceof CorporateDesignLogicResourcePDFSettingsTreeDataNode) {
			CorporateDesignLogicResourcePDFSettingsTreeDataNode node = (CorporateDesignLogicResourcePDFSettingsTreeDataNode) item;
			// Takes over the other node's list reference, so both nodes then share one list.
			this.selectedFontOIDs = node.selectedFontOIDs;
		} else {
			Logger.fatal((Data) Text.safeValueOf("I was updated by an Item of Class: " + item.getClass().getName()));
		}
	}

	@Override
	public TreeDataNode stripToTreeDataNode() {

		// The copy shares the same font list instance rather than getting a new list.
		CorporateDesignLogicResourcePDFSettingsTreeDataNode dto = new CorporateDesignLogicResourcePDFSettingsTreeDataNode(getObjectID(), selectedFontOIDs, getNameData(), getDelegateClass(), getUriPath());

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
