package com.calnolio.sarah.client.corporatedesign.general;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Checks tree selections against one required node ID. The constructor is private, so the only
 * instances are the shared constants FONTS_ONLY and IMAGES_ONLY.
 */
public class CorporateDesignResourceTreeSelectionFieldConfig {
	
	public static final CorporateDesignResourceTreeSelectionFieldConfig FONTS_ONLY=new CorporateDesignResourceTreeSelectionFieldConfig(
			NodeIDs.CORPORATE_DESIGN_FONT, UIText.DE("Bitte w\u00e4hlen Sie eine TrueType-Schriftart aus!")
	);
	
	private final NodeID requiredNodeID;
	private final Data errorMessage;
	
	
	
	private CorporateDesignResourceTreeSelectionFieldConfig(final NodeID requiredNodeID, @NotNull final Data errorMessage) {
		this.requiredNodeID=requiredNodeID;
		this.errorMessage=errorMessage;
	}
	
	
	
	/**
	 * Checks whether the given corporate design resource node is a fitting selection, i.e. {@code node} is null or its node ID is the required one.
	 * @param node The given corporate design resource node to check.
	 * @throws SelectionException If the given node does not match the requirements.
	 */
	public void checkSelection(final TreeDataNode node) throws SelectionException {
		// A null node always passes, so clearing the selection is never rejected. Any other node
		// must carry exactly the required node ID, or the constant's German error message is
		// thrown.
		if (!(node==null || Util.equals(node.getNodeID(), requiredNodeID)))
			throw new SelectionException(errorMessage);
	}
	

	public static final CorporateDesignResourceTreeSelectionFieldConfig IMAGES_ONLY=new CorporateDesignResourceTreeSelectionFieldConfig(
		NodeIDs.CORPORATE_DESIGN_IMAGE, UIText.DE("Bitte w\u00e4hlen Sie eine Grafik aus!")
	);
	

}
