// Stand-in for the maker's library com.calnolio.common: builds the detail panel section of a DOM element (the default section for every element).
package com.calnolio.common.dom.base.detailpanel;

public class DOMGUIController {

	/** The default section of an element; read-only when {@code editable} is false. */
	public DOMDPSection createDOMDPSection(com.calnolio.common.dom.base.DOMUIContext context, DOMDPSectionModel model,
			boolean editable, Mode mode) {
		return editable ? new DefaultDOMDPSection(context, model, null, mode)
				: new DefaultDOMDPSection(context, model, null, mode, Options.READ_ONLY);
	}

	/** Whether a section shows an element for viewing, editing or creating. */
	public enum Mode {
		/** Shown as a section of the detail panel. */
		DP_SECTION,
		/** Shown in a dialog that creates a new element. */
		CREATE_DIALOG;

		public boolean isDPSection() {
			return this == DP_SECTION;
		}
	}

	/** Further switches of a section. */
	public enum Options {
		READ_ONLY
	}
}
