// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: hears changes of a tree table model.
package com.calnolio.lisa.widgets.treetable;

public interface LNTreeTableModelListener {

	void modelChanged(LNTreeTableModelEvent event);
}
