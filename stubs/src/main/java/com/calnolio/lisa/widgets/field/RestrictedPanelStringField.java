// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field;

public class RestrictedPanelStringField extends StringField {

	private boolean usable;

	public void setUsable(boolean a) {
		this.usable = a;
	}

	public RestrictedPanelStringField(Object a) {
	}
}
