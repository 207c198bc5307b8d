// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the context of an explorer-detail section.
package com.calnolio.lisa.applicationframe.context;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;

public interface EDSContext extends ExplorerContext {

	DefaultExplorerDetailSection getDefaultExplorerDetailSection();

	@Override
	default void expandPathes(com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController controller) {
		getDefaultExplorerDetailSection().getExplorer().expandPathes(controller);
	}
}
