// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a detail panel controller with write permission and no model set-up.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public abstract class AbstractDetailPanelController implements DetailPanelController {

	@Override
	public boolean hasWritePermission() {
		return true;
	}

	@Override
	public void configureDPSectionModel(DPSectionModel model, boolean explorerExpected) {
	}
}
