// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: the tree table of an explorer, here a plain Swing tree whose selection model knows cells.
package com.calnolio.lisa.widgets.treetable;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public class LNTreeTable extends JTree {

	public LNTreeTable() {
		super((TreeModel) null);
	}

	@Override
	public LNTreeTableSelectionModel getSelectionModel() {
		TreeSelectionModel model = super.getSelectionModel();
		if (!(model instanceof LNTreeTableSelectionModel)) {
			model = new LNTreeTableSelectionModel();
			setSelectionModel(model);
		}
		return (LNTreeTableSelectionModel) model;
	}
}
