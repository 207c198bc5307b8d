// Stand-in for the maker's library com.calnolio.common: DashedBorder with the members the project calls, values held in memory.
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

public class DashedBorder {

	public DashedBorder(int a0) {
	}
}
