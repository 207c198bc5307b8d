// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a detail panel controller, writable unless a subclass says otherwise, with no model set-up.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public abstract class AbstractDetailPanelController implements DetailPanelController {

	/**
	 * Writable: what the user may change is the section models' mode, which the controller's
	 * configureDPSectionModel sets up (a folder's editing permission, a tree's write right).
	 */
	@Override
	public boolean hasWritePermission() {
		return true;
	}

	@Override
	public void configureDPSectionModel(DPSectionModel model, boolean explorerExpected) {
	}
}
