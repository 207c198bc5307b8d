// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field;

public class FormattedNumberField extends javax.swing.JTextField {

	public FormattedNumberField() {
	}


	public static final Object WIDTH_VERY_SMALL_NUMBER_FIELD = null;

	public static final Object WIDTH_SMALL_NUMBER_FIELD = null;

	public FormattedNumberField(double a, double b) {
	}

	public Object getFormattedNumber() {
		return null;
	}
}
