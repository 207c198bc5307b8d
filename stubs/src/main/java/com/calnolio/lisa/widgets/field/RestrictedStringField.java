// Stand-in for the maker's library com.calnolio.lisa.widgets: holds the Validator of a text field that accepts only some characters.
package com.calnolio.lisa.widgets.field;

public class RestrictedStringField  {

	/** Accepts or refuses each typed character. */
	public interface Validator extends StringField.Validator {
	}
}
