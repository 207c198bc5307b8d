// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: shows the JDBC configuration value of a panel model as text; a text value can be edited with write permission.
package com.calnolio.lisa.panelwidgets;

import java.util.function.BooleanSupplier;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.widgets.layout.FormLayout;

public class PanelJDBCConfigPanel extends com.calnolio.lisa.widgets.InnerFormPanel {

	private final BooleanSupplier writePermission;
	private final JTextArea textArea = new JTextArea(4, 40);
	private final PanelBinding binding = new PanelBinding(this::show);
	private boolean active;

	public PanelJDBCConfigPanel(BooleanSupplier writePermission) {
		this.writePermission = writePermission;
		textArea.setEditable(false);
		add(0, 0, new JScrollPane(textArea), FormLayout.BOTH_FILL);
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				store();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				store();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				store();
			}
		});
	}

	public void setModelAndKeyAndContext(PanelModel model, String key, DetailPanelContext context) {
		binding.bind(model, key);
	}

	public void activate() {
		active = true;
		binding.refresh();
	}

	public void deactivate() {
		active = false;
		textArea.setEditable(false);
	}

	private void show(Object value) {
		boolean textValue = value == null || value instanceof String;
		textArea.setText(value == null ? "" : String.valueOf(value));
		textArea.setEditable(active && textValue && writePermission.getAsBoolean());
	}

	private void store() {
		if (textArea.isEditable()) {
			binding.store(textArea.getText());
		}
	}
}
