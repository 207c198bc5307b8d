// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class ListSelectionField extends javax.swing.JComboBox<Object> {

	private boolean usable;

	private com.calnolio.lisa.panelwidgets.PanelComboBoxModel lNComboBoxModel;

	public ListSelectionField(Object a) {
	}

	public ListSelectionField(com.calnolio.lisa.panelwidgets.PanelComboBoxModel a, Object b) {
	}

	public void activate() {
	}

	public void addDisplayValueExtractor(java.awt.Component a) {
	}

	public void deactivate() {
	}

	public Object getLNComboBoxModel() {
		return null;
	}

	public Object getOriginalModel() {
		return null;
	}

	public boolean isUsable() {
		return usable;
	}

	public void setLNComboBoxModel(com.calnolio.lisa.panelwidgets.PanelComboBoxModel a) {
		this.lNComboBoxModel = a;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
