// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field;

public class NaturalFormattedNumberField extends FormattedNumberField {

	public Object getFormattedNumber() {
		return null;
	}
}
