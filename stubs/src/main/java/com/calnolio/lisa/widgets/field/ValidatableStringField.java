// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a string field that takes only allowed characters and marks a refused value.
package com.calnolio.lisa.widgets.field;

public class ValidatableStringField extends StringField {

	private final java.util.function.Predicate<String> valueValidator;

	/** Takes only characters the validator allows; a text the value validator refuses is shown in red with the message as tooltip. */
	public ValidatableStringField(StringField.Validator charValidator, java.util.function.Predicate<String> valueValidator, String errorMessage) {
		this.valueValidator = valueValidator;
		((javax.swing.text.AbstractDocument) getDocument()).setDocumentFilter(new javax.swing.text.DocumentFilter() {
			private String allowed(String text) {
				StringBuilder sb = new StringBuilder();
				for (char c : text == null ? new char[0] : text.toCharArray()) {
					if (charValidator.isValid(c)) {
						sb.append(c);
					}
				}
				return sb.toString();
			}

			@Override
			public void insertString(FilterBypass fb, int offset, String text, javax.swing.text.AttributeSet attr) throws javax.swing.text.BadLocationException {
				super.insertString(fb, offset, allowed(text), attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, javax.swing.text.AttributeSet attrs) throws javax.swing.text.BadLocationException {
				super.replace(fb, offset, length, allowed(text), attrs);
			}
		});
		java.awt.Color normal = getForeground();
		getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			private void check() {
				boolean valid = isValueValid();
				setForeground(valid ? normal : java.awt.Color.RED);
				setToolTipText(valid ? null : errorMessage);
			}

			@Override
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				check();
			}

			@Override
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				check();
			}

			@Override
			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				check();
			}
		});
	}

	/** Whether the text is empty or accepted by the value validator. */
	public boolean isValueValid() {
		String text = getText();
		return text.isEmpty() || valueValidator.test(text);
	}
}
