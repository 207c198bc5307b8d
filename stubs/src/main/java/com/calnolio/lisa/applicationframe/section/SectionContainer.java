// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section;

public class SectionContainer extends com.calnolio.lisa.widgets.LNPanel {

	public SectionContainer(Object a) {
	}
}
