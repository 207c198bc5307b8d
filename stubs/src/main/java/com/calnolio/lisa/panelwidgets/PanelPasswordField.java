// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a password field showing and setting a value of a panel model.
package com.calnolio.lisa.panelwidgets;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.widgets.field.LNPasswordField;

public class PanelPasswordField extends LNPasswordField {

	private final PanelBinding binding = new PanelBinding(v -> setText(v == null ? "" : v instanceof char[] ? new String((char[]) v) : v.toString()));

	public PanelPasswordField() {
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				binding.store(getPasswordString());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				binding.store(getPasswordString());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				binding.store(getPasswordString());
			}
		});
	}

	public PanelPasswordField(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
