// Stand-in for the maker's library com.calnolio.common: DOMUserActions with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.section;

public interface DOMUserActions {

	public static boolean saveToFile(com.calnolio.common.dom.base.section.DOMExplorerDetailSection a0, java.io.File a1, java.lang.String a2) {
		return false;
	}

	/** An action whose enabled state follows the section; the section asks it to update after changes. */
	interface StatefulUserAction {
		void updateState();
	}
}
