// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a text field for a value of a data type, bound to a panel model.
package com.calnolio.lisa.panelwidgets;

import java.awt.BorderLayout;
import java.util.function.Predicate;

import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.base_data.DataType;

public class PanelDataField extends LNPanel implements Usable {

	public static final String DATA = "data";

	private final UIContext context;
	@SuppressWarnings("rawtypes")
	private final DataType dataType;
	private final JTextField field = new JTextField();
	private final PanelBinding binding = new PanelBinding(v -> showData(v instanceof Data ? (Data<?>) v : null));
	private Data<?> data;
	private Predicate<Data<?>> dataValidator;
	private final java.util.List<Object> renderingHints = new java.util.ArrayList<>();

	public PanelDataField(UIContext context, DataType<?> dataType) {
		super(new BorderLayout());
		this.context = context;
		this.dataType = dataType;
		add(field, BorderLayout.CENTER);
		field.addActionListener(e -> readField());
		field.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				readField();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void readField() {
		Data<?> value;
		try {
			value = (Data<?>) dataType.decode(field.getText());
		} catch (Exception e) {
			return;
		}
		if (dataValidator == null || dataValidator.test(value)) {
			Data<?> old = data;
			data = value;
			binding.store(value);
			firePropertyChange(DATA, old, value);
		}
	}

	@SuppressWarnings("unchecked")
	private void showData(Data<?> value) {
		data = value;
		field.setText(value == null || value.isNIL() ? "" : dataType.encode(value));
	}

	public Data<?> getData() {
		return data;
	}

	public void setData(Data<?> value) {
		Data<?> old = data;
		showData(value);
		firePropertyChange(DATA, old, value);
	}

	/** Keeps a hint on how the value is to be shown (e.g. a date format). */
	public void addRenderingHint(Object hint) {
		renderingHints.add(hint);
	}

	public void setDataValidator(Predicate<Data<?>> validator) {
		this.dataValidator = validator;
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}

	@Override
	public void requestFocus() {
		field.requestFocus();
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
