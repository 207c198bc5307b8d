/*
 * Offers the background keys 0 to LAST_BACKGROUND as Byte items and shows each by its display name
 * rather than its number. The renderer turns a key into text through the task marker container's
 * background names; any value that is not a Byte, such as no selection, shows as empty text.
 */
package com.calnolio.sarah.client.tree.taskMarkerConfiguration;

import com.calnolio.lisa.widgets.combobox.LNComboBox;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Combo box for the background of a task marker: the background keys 0 (none) to 7, shown by their names.
 */
class TaskMarkerBackgroundComboBox extends LNComboBox {

	/**
	 * Highest background key a marker may have.
	 */
	private static final byte LAST_BACKGROUND = 7;

	TaskMarkerBackgroundComboBox() {
		super(backgroundKeys());
		// The renderer field is already set here: instance field initializers run after super(...)
		// returns and before the rest of the constructor body, even though the field is declared
		// below.
		setRenderer(backgroundRenderer);
	}

	private static Object[] backgroundKeys() {
		// Holds one slot per key, 8 for LAST_BACKGROUND 7, so each key doubles as its own array
		// index.
		Object[] keys = new Object[LAST_BACKGROUND + 1];
		for (byte key = 0; key <= LAST_BACKGROUND; key++) {
			keys[key] = key;
		}
		return keys;
	}

	private final ListCellRenderer backgroundRenderer = new DefaultListCellRenderer() {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// Lets the default renderer apply colours, font and the selection look before the text
			// is replaced.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			setText(value instanceof Byte
					? DisplayDataFormatContextManager.toDisplayString(AbstractTaskMarkerContainer.getBackgroundName((Byte) value))
					: "");
			return this;
		}
	};
}
