// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a one-line text field; a formatter may turn its text into a value.
package com.calnolio.lisa.widgets.field;

import java.awt.Dimension;

import javax.swing.JTextField;

import com.calnolio.lisa.widgets.Usable;

import ln.ui_x.XComponent;

public class StringField extends JTextField implements Usable, XComponent {

	/** Accepts or refuses the characters typed into a restricted field. */
	public interface Validator {
		boolean isValid(char ch);
	}

	/** Turns the typed text into the field's value. */
	public abstract static class StringFormatter {
		protected Object editStringToValue(String string) {
			return string;
		}

		protected String valueToEditString(Object value) {
			return value == null ? "" : value.toString();
		}
	}

	private StringFormatter formatter;

	/** Without a width of its own the field is fifteen characters wide. */
	public StringField() {
		setColumns(15);
	}

	public StringField(String text) {
		super(text);
	}

	public StringField(int preferredWidth) {
		setPreferredWidth(preferredWidth);
	}

	/** The smallest size the layout gives the field. */
	public void setMinimumSize(int width, int height) {
		setMinimumSize(new Dimension(width, height));
	}

	public StringField(LNFormattedTextField.Width preferredWidth) {
		this(preferredWidth.getPixels());
	}

	public void setFormatter(StringFormatter formatter) {
		this.formatter = formatter;
	}

	public String getStringValue() {
		return getText();
	}

	public void setStringValue(String value) {
		setText(value == null ? "" : value);
	}

	public Object getValue() {
		return formatter == null ? getText() : formatter.editStringToValue(getText());
	}

	public void setValue(Object value) {
		setText(formatter == null ? (value == null ? "" : value.toString()) : formatter.valueToEditString(value));
	}

	public void setPreferredWidth(int width) {
		setPreferredSize(new Dimension(width, getPreferredSize().height));
	}

	@Override
	public void setUsable(boolean usable) {
		setEditable(usable);
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}
}
