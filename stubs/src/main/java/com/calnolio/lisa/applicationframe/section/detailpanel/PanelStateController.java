// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.detailpanel: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public interface PanelStateController  {

	public interface DPEditController {
	}

	public class StateListener {
	}
}
