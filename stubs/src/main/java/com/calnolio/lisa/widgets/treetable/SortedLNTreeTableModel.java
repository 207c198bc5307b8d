// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: shows another tree table model with each node's children sorted by their text.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;

public class SortedLNTreeTableModel extends SortedExplorerViewModel {

	public SortedLNTreeTableModel(AbstractLNTreeTableViewModel source) {
		super(source);
	}
}
