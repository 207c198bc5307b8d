/*
 * Chooses the detail section to show for a favorite node. The sections from the superclass take
 * precedence whenever it returns a list. Otherwise, a node whose default user object is a valid
 * external navigation point gets the editable favorite section, and every other node gets the
 * read-only one. A null node yields an empty list.
 */
package com.calnolio.sarah.client.favorite;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.client.sections.folder.FolderElementDetailPanelController;

import java.util.Collections;
import java.util.List;

import ln.base_data.permission.Permission;

class FavoriteDetailPanelController extends FolderElementDetailPanelController {

	@Override
	public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object explorerNode) {
		if (explorerNode == null)
			return Collections.emptyList();

		TreeDataNode treeDataNode = (TreeDataNode) explorerNode;
		// This is read before the superclass is asked, but it only matters when the superclass
		// returns null.
		NavigationPoint navigationPoint = (NavigationPoint) treeDataNode.getUserObject("defaultUserObject");

		List<Class<? extends DPSection>> defaultDPSectionList = super.getCurrentDPSectionClassList(explorerNode);
		if (defaultDPSectionList != null)
			return defaultDPSectionList;

		if (navigationPoint != null && navigationPoint instanceof AbstractExternalNavigationPoint && navigationPoint.isValid())
			return Collections.singletonList(EditableFavoriteDPSection.class);

		return Collections.singletonList(FavoriteDPSection.class);
	}

	@Override
	protected Permission getFolderEditingPermission(Object explorerNode) {
		return null;
	}

}
