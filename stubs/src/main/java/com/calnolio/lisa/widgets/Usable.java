// Stand-in for the maker's library com.calnolio.lisa.widgets: a component that can be made usable (editable) or not.
package com.calnolio.lisa.widgets;

public interface Usable {

	void setUsable(boolean usable);

	boolean isUsable();

	/** Decides per component whether a panel's usable state is handed on to it. */
	interface Callback {
		boolean shouldSetUsable(Usable usable, boolean newUsable);
	}
}
