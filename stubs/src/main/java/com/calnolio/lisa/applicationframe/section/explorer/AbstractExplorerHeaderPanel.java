// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: the panel above an explorer; the subclass puts its components in a row.
package com.calnolio.lisa.applicationframe.section.explorer;

import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

public abstract class AbstractExplorerHeaderPanel extends javax.swing.JPanel {

	/** Lays the subclass's components out in one row. */
	protected void initUI() {
		removeAll();
		addComponents(HorizontalFormFlowLayout.createEmbeddedDefault(this));
	}

	protected abstract void addComponents(HorizontalFormFlowLayout layout);
}
