// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a text field for a name that may have a text per language.
package com.calnolio.lisa.panelwidgets;

import java.awt.BorderLayout;

import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;

public class LocalizableNameField extends LNPanel implements Usable {

	private final LocalizableFieldModel<Object> model;
	private final UIContext context;
	private final JTextField field = new JTextField();
	/** While the field shows the model's name, which the model keeps as it is. */
	private boolean showing;

	@SuppressWarnings("unchecked")
	public LocalizableNameField(LocalizableFieldModel<?> model, UIContext context) {
		super(new BorderLayout());
		this.model = (LocalizableFieldModel<Object>) model;
		this.context = context;
		add(field, BorderLayout.CENTER);
		field.addActionListener(e -> store());
		field.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			@Override
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				store();
			}

			@Override
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				store();
			}

			@Override
			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				store();
			}
		});
	}

	/** Writes the typed name into the model (NIL when the field is empty) as it is typed. */
	protected void store() {
		if (model != null && !showing) {
			model.setValue(ln.base_data.text.Name.valueOf(field.getText()));
		}
	}

	public void activate() {
		if (model != null) {
			Object v = model.getValue();
			showing = true;
			field.setText(v == null ? "" : v.toString());
			showing = false;
		}
	}

	public void deactivate() {
		store();
	}

	@Override
	public void setUsable(boolean usable) {
		field.setEditable(usable);
		field.setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return field.isEnabled();
	}
}
