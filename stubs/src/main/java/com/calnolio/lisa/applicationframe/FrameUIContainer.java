// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe;

public class FrameUIContainer extends UIContainer {

	public FrameUIContainer(ln.ui_x.frame.XFrame a, com.calnolio.lisa.applicationframe.ApplicationFrameProperties b) {
	}
}
