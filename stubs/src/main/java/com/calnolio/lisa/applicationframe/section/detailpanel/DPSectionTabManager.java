// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.detailpanel: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section.detailpanel;

public class DPSectionTabManager  {

	private boolean usable;

	public DPSectionTabManager(Object a) {
	}

	public DPSectionTabManager(Object a, Object b) {
	}

	public DPSectionTabManager(Object a, Object b, Object c) {
	}

	public void activate() {
	}

	public void deactivate() {
	}

	public Object getTabs() {
		return null;
	}

	public Object getUIComponent() {
		return null;
	}

	public void initDPSection(Object a) {
	}

	public void initUI() {
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
