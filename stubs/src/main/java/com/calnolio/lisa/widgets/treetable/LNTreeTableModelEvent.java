// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a change of a tree table model.
package com.calnolio.lisa.widgets.treetable;

import java.util.EventObject;

public class LNTreeTableModelEvent extends EventObject {

	public enum Type {
		TREE_STRUCTURE_CHANGED, TABLE_DATA_CHANGED, TABLE_COLUMN_WIDTH_CHANGED
	}

	private final Type type;

	public LNTreeTableModelEvent(Object source, Type type) {
		super(source);
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
