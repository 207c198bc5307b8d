// Stand-in for the maker's library com.calnolio.common: the usual detail panel section of a DOM element.
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.help.HelpID;

public class DefaultDOMDPSection extends DOMDPSection {

	private static final long serialVersionUID = 1L;

	public DefaultDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, HelpID helpID, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		super(uiContext, model, helpID, mode, options);
	}

	/** Whether the general panel scrolls; it does by default. */
	protected boolean enableScrollbarsInGeneralPanel() {
		return true;
	}

	public boolean isHyperlinkNavigationAvailable() {
		return false;
	}

	public void handleHyperlink(com.calnolio.lisa.ui.UIContext uiContext, String target) {
	}
}
