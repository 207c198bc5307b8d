// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field;

public class StringField extends javax.swing.JTextField {

	public StringField() {
	}


	public static class StringFormatter {
	}

	private String value;

	private boolean usable;

	private String stringValue;

	private int preferredWidth;

	public StringField(String a) {
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setPreferredWidth(int a) {
		this.preferredWidth = a;
	}

	public void setStringValue(String a) {
		this.stringValue = a;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}

	public void setValue(String a) {
		this.value = a;
	}
}
