// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the context of a detail panel: its sections, the explorer node it shows, commit listeners.
package com.calnolio.lisa.applicationframe.context;

import java.util.List;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.ui.UIContext;

public interface DetailPanelContext<T> extends UIContext {

	Object getCurrentExplorerNode();

	DetailPanel getDetailPanel();

	List getCurrentDPSections();

	void setCurrentDPSection(DPSection section);

	void addDPCommitListener(DPCommitListener listener);

	void removeDPCommitListener(DPCommitListener listener);

	void refreshDetailPanel();
}
