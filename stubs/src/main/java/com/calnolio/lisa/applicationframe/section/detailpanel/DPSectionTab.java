// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.detailpanel: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public class DPSectionTab extends javax.swing.JPanel {

	private boolean usable;

	public DPSectionTab(Object a) {
	}

	public DPSectionTab(ln.base_data.Data<?> a) {
	}

	public DPSectionTab(ln.base_data.Data<?> a, boolean b) {
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
