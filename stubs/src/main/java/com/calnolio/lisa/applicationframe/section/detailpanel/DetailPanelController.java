// Stand-in for the maker's library com.calnolio.lisa.applicationframe: decides which sections the detail panel shows for an explorer node.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.util.List;

public interface DetailPanelController {

	List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode);

	boolean hasWritePermission();

	void configureDPSectionModel(DPSectionModel model, boolean explorerExpected);
}
