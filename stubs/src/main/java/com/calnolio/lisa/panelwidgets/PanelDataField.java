// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class PanelDataField extends com.calnolio.lisa.widgets.LNPanel {

	private boolean visible;

	private boolean usable;

	private java.awt.Dimension minimumSize;

	private java.awt.Component dataValidator;

	private ln.base_data.text.Name data;

	private final java.util.List<java.awt.Component> listenersPropertyChange = new java.util.ArrayList<>();

	public PanelDataField(com.calnolio.lisa.ui.UIContext a, Object b) {
	}

	public Object addPropertyChangeListener(java.awt.Component a) {
		listenersPropertyChange.add(a);
		return null;
	}

	public ln.base_data.Data getData() {
		return null;
	}

	public boolean isVisible() {
		return visible;
	}

	public void requestFocus() {
	}

	public void setData(ln.base_data.text.Name a) {
		this.data = a;
	}

	public void setDataValidator(java.awt.Component a) {
		this.dataValidator = a;
	}

	public void setMinimumSize(java.awt.Dimension a) {
		this.minimumSize = a;
	}

	public void setModelAndKey(java.awt.Component a, String b) {
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}

	public void setVisible(boolean a) {
		this.visible = a;
	}
}
