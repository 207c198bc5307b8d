// Stand-in for the maker's library com.calnolio.common: DOMGUIController, kept in memory.
package com.calnolio.common.dom.base.detailpanel;

public class DOMGUIController {

	/** Whether a section shows an element for viewing, editing or creating. */
	public enum Mode {
		VIEW, EDIT, CREATE
	}

	/** Further switches of a section. */
	public enum Options {
		READ_ONLY
	}
}
