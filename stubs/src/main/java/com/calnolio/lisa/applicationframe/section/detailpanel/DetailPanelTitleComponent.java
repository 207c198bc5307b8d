// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a component a section puts into the detail panel's title bar.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import javax.swing.JComponent;

public interface DetailPanelTitleComponent {

	String getSortKey();

	JComponent getJComponent();

	void activate();

	void deactivate();

	void refresh();

	void usabilityChanged(boolean usable);
}
