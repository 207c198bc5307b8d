// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class LNListDialogController  {

	private boolean visible;

	public LNListDialogController(Object a, ln.base_data.i18n.UIText b) {
	}

	public Object getListModel() {
		return null;
	}

	public void setVisible(boolean a) {
		this.visible = a;
	}
}
