// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a panel string field that accepts only the characters its validator allows.
package com.calnolio.lisa.widgets.field;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;

public class RestrictedPanelStringField extends PanelStringField {

	public RestrictedPanelStringField(StringField.Validator validator) {
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			private String allowed(String s) {
				StringBuilder sb = new StringBuilder();
				for (char c : s == null ? new char[0] : s.toCharArray()) {
					if (validator.isValid(c)) {
						sb.append(c);
					}
				}
				return sb.toString();
			}

			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				super.insertString(fb, offset, allowed(text), attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				super.replace(fb, offset, length, allowed(text), attrs);
			}
		});
	}

	public RestrictedPanelStringField(PanelModel model, String key, StringField.Validator validator) {
		this(validator);
		setModelAndKey(model, key);
	}
}
