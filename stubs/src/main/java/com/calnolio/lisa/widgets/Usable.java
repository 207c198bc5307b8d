// Stand-in for the maker's library com.calnolio.lisa.widgets: a component that can be made usable (editable) or not.
package com.calnolio.lisa.widgets;

public interface Usable {

	void setUsable(boolean usable);

	boolean isUsable();

	/** Answers the usable state a component gets when a panel hands its state on. */
	interface Callback {
		boolean shouldSetUsable(Usable usable, boolean newUsable);
	}
}
