// Stand-in for the maker's library com.calnolio.lisa.widgets.button: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.button;

public class LNCheckBox extends javax.swing.JCheckBox {

	private boolean usable;

	private com.calnolio.lisa.widgets.combobox.ListSelectionField minimumHeightLike;

	public LNCheckBox(ln.base_data.i18n.UIText a) {
	}

	public LNCheckBox(Object a) {
	}

	public LNCheckBox(ln.base_data.i18n.UIText a, boolean b) {
	}

	public LNCheckBox(ln.base_data.Data a, Boolean b) {
	}

	public com.calnolio.lisa.widgets.table.LNCellRenderer getCellRenderer() {
		return null;
	}

	public Object getPropertyChangeFacade() {
		return null;
	}

	public boolean isUsable() {
		return usable;
	}

	public Object setMinimumHeightLike(com.calnolio.lisa.widgets.combobox.ListSelectionField a) {
		this.minimumHeightLike = a;
		return null;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
