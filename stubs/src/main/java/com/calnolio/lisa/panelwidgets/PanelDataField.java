// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a text field for a value of a data type (a day and time in the UI's date format), bound to a panel model; typed text that decodes goes into the model at once.
package com.calnolio.lisa.panelwidgets;

import java.awt.BorderLayout;
import java.util.function.Predicate;

import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.time.point.DateTime;

public class PanelDataField extends LNPanel implements Usable {

	public static final String DATA = "data";

	private final UIContext context;
	@SuppressWarnings("rawtypes")
	private final DataType dataType;
	private final JTextField field = new JTextField();
	private final PanelBinding binding = new PanelBinding(v -> showData(v instanceof Data ? (Data<?>) v : null));
	private Data<?> data;
	/** Set while a value is shown, so showing it is not read back as typed. */
	private boolean showing;
	private Predicate<Data<?>> dataValidator;
	private final java.util.List<Object> renderingHints = new java.util.ArrayList<>();

	public PanelDataField(UIContext context, DataType<?> dataType) {
		super(new BorderLayout());
		this.context = context;
		this.dataType = dataType;
		add(field, BorderLayout.CENTER);
		// the value follows the typed text, so a dialog's OK finds it in the model
		field.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			@Override
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				readField();
			}

			@Override
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				readField();
			}

			@Override
			public void changedUpdate(javax.swing.event.DocumentEvent e) {
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void readField() {
		if (showing) {
			return;
		}
		Data<?> value;
		try {
			String text = field.getText();
			if (dataType.getNIL() instanceof DateTime && !text.isBlank()) {
				text = java.time.LocalDateTime.parse(text.trim(), DateTime.formatter(DisplayDataFormatContextManager.getDisplayDataFormatContext())).toString();
			}
			value = (Data<?>) dataType.decode(text);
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
		showing = true;
		try {
			field.setText(value == null || value.isNIL() ? "" : value instanceof DateTime ? DisplayDataFormatContextManager.toDisplayString(value) : dataType.encode(value));
		} finally {
			showing = false;
		}
	}

	/** The value shown; the type's NIL while none is (e.g. a name not yet typed). */
	public Data<?> getData() {
		return data != null ? data : (Data<?>) dataType.getNIL();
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
