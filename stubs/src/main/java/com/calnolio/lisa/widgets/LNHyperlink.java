// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class LNHyperlink extends javax.swing.JLabel {

	private boolean usable;

	private boolean showPopUpRelativeToHyperlink;

	private java.awt.Component popupController;

	private boolean multipleFastClicksAllowed;

	private final java.util.List<java.awt.Component> listenersAction = new java.util.ArrayList<>();

	public LNHyperlink(ln.base_data.Data<?> a) {
	}

	public void addActionListener(java.awt.Component a) {
		listenersAction.add(a);
	}

	public Object getTextAsData() {
		return null;
	}

	public void removeActionListener(java.awt.Component a) {
		listenersAction.remove(a);
	}

	public void setModelAndKey(com.calnolio.lisa.panelwidgets.PanelModel a, String b) {
	}

	public void setMultipleFastClicksAllowed(boolean a) {
		this.multipleFastClicksAllowed = a;
	}

	public Object setPopupController(java.awt.Component a) {
		this.popupController = a;
		return null;
	}

	public void setShowPopUpRelativeToHyperlink(boolean a) {
		this.showPopUpRelativeToHyperlink = a;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
