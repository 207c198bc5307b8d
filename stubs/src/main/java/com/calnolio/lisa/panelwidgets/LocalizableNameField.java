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

	@SuppressWarnings("unchecked")
	public LocalizableNameField(LocalizableFieldModel<?> model, UIContext context) {
		super(new BorderLayout());
		this.model = (LocalizableFieldModel<Object>) model;
		this.context = context;
		add(field, BorderLayout.CENTER);
		field.addActionListener(e -> store());
		field.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				store();
			}
		});
	}

	/** Writes the typed name into the model; the model turns it into its value type. */
	protected void store() {
		if (model != null) {
			model.setValue(field.getText());
		}
	}

	public void activate() {
		if (model != null) {
			Object v = model.getValue();
			field.setText(v == null ? "" : v.toString());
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
