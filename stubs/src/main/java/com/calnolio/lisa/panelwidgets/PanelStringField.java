// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a text field showing and setting a value of a panel model.
package com.calnolio.lisa.panelwidgets;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.widgets.field.StringField;

public class PanelStringField extends StringField {

	private final PanelBinding binding = new PanelBinding(this::setValue);

	public PanelStringField() {
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				binding.store(getValue());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				binding.store(getValue());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				binding.store(getValue());
			}
		});
	}

	public PanelStringField(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	public PanelStringField(PanelModel model, String key, int preferredWidth) {
		this(model, key);
		setPreferredWidth(preferredWidth);
	}

	public PanelStringField(PanelModel model, String key, com.calnolio.lisa.widgets.field.LNFormattedTextField.Width preferredWidth) {
		this(model, key, preferredWidth.getPixels());
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
