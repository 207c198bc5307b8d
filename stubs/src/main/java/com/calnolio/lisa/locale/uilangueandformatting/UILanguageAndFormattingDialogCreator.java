// Stand-in for the maker's library com.calnolio.lisa.locale: shows the language-and-formatting rows in a modal OK/Cancel dialog and hands the confirmed values on; the open windows then show the new formats.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.PanelModelSupport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.Data;
import ln.base_data.text.Text;

public final class UILanguageAndFormattingDialogCreator {

	private UILanguageAndFormattingDialogCreator() {
	}

	/**
	 * Shows the rows, each starting from its value in {@code values} (keyed by setting name).
	 * On OK the chosen values, by setting, go to {@code onConfirm}. Returns whether the user confirmed;
	 * without a display nothing is shown and the answer is false.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static boolean showDialog(UIContext context, Map<?, ?> values, Data<?> message,
			Consumer<Map<UILocaleManager.UILocaleSettingID, Data>> onConfirm, UILanguageAndFormattingRow... rows) {
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		PanelModelSupport model = new PanelModelSupport(UILanguageAndFormattingDialogCreator.class);
		if (values != null) {
			for (Map.Entry<?, ?> e : values.entrySet()) {
				if (e.getKey() != null) {
					model.set(e.getKey().toString(), e.getValue());
				}
			}
		}
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		if (message != null) {
			c.gridx = 0;
			c.gridwidth = 2;
			panel.add(new JLabel(message.toString()), c);
			c.gridwidth = 1;
			c.gridy++;
		}
		for (UILanguageAndFormattingRow row : rows) {
			row.init(model);
			c.gridx = 0;
			c.fill = GridBagConstraints.NONE;
			panel.add(row.getLabelComponent(), c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add(row.getSelectionComponent(), c);
			c.gridy++;
			row.activate();
		}
		Component parent = context != null && context.getXWindow() instanceof Component ? (Component) context.getXWindow() : null;
		int answer;
		try {
			answer = JOptionPane.showConfirmDialog(parent, panel, message == null ? null : message.toString(),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		} finally {
			for (UILanguageAndFormattingRow row : rows) {
				row.deactivate();
			}
		}
		if (answer != JOptionPane.OK_OPTION) {
			return false;
		}
		Map<UILocaleManager.UILocaleSettingID, Data> result = new EnumMap<>(UILocaleManager.UILocaleSettingID.class);
		for (UILanguageAndFormattingRow row : rows) {
			Object v = model.get(row.getKey());
			if (v != null) {
				result.put(row.getSettingID(), v instanceof Data ? (Data) v : Text.valueOf(v.toString()));
			}
		}
		if (onConfirm != null) {
			onConfirm.accept(result);
		}
		// what the open windows show takes the new formats at once: labels format their data again, tables draw again
		for (Window window : Window.getWindows()) {
			formatAgain(window);
			window.repaint();
		}
		return true;
	}

	private static void formatAgain(Component component) {
		if (component instanceof LNLabel) {
			((LNLabel) component).formatAgain();
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				formatAgain(child);
			}
		}
	}
}
