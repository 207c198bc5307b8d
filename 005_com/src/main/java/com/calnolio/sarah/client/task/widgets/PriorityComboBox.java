/*
 * A combo box of task priorities stored as the byte codes 0 (high), 1 (normal) and 2 (low). They
 * are listed in the order normal, low, high and drawn by a renderer that shows a German label,
 * plus an icon for high and low. Both constructors fill in the items, either directly or through
 * the given panel combo box model.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_util.Util;

public class PriorityComboBox extends LNComboBox {

	private static final Byte HIGH_PRIORITY = (byte) 0;
	private static final Byte NORMAL_PRIORITY = (byte) 1;
	private static final Byte LOW_PRIORITY = (byte) 2;

	public PriorityComboBox() {
		// The item order here sets the display order; the byte codes themselves do not.
		super(new Object[] { NORMAL_PRIORITY, LOW_PRIORITY, HIGH_PRIORITY });
		// priorityRenderer is an instance field, so it is initialized after super returns and
		// before this line, and is not null here.
		setRenderer(priorityRenderer);
	}

	public PriorityComboBox(PanelComboBoxModel model) {
		super(model);
		model.setItemList(new Object[] { NORMAL_PRIORITY, LOW_PRIORITY, HIGH_PRIORITY });
		setRenderer(priorityRenderer);
	}

	private ListCellRenderer priorityRenderer = new DefaultListCellRenderer() {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// For values that are not Icons, the super call resets the icon to null. This keeps
			// the reused component from showing a previous row's icon for normal or unknown
			// values.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (Util.equals(HIGH_PRIORITY, value)) {
				setText(DisplayDataFormatContextManager.toDisplayString(UIText
						.DE("hoch")));
				setIcon(IconService.get().createIcon(Symbol.TASK_PRIORITY_HIGH_16));
			}
			else if (Util.equals(NORMAL_PRIORITY, value)) {
				setText(DisplayDataFormatContextManager.toDisplayString(UIText
						.DE("normal")));
			}
			else if (Util.equals(LOW_PRIORITY, value)) {
				setText(DisplayDataFormatContextManager.toDisplayString(UIText
						.DE("niedrig")));
				setIcon(IconService.get().createIcon(Symbol.TASK_PRIORITY_LOW_16));
			}
			else {
				// Any other value, such as a code of 3, shows an empty cell.
				setText("");
			}
			return this;
		}

	};

}
