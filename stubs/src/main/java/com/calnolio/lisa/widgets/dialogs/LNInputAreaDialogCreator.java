// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: asks the user for a text of several lines, as a Swing dialog.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;

public class LNInputAreaDialogCreator  {

	/** The text the user gave (the default text filled in first), or null if the dialog was canceled. */
	public static String showDialog(UIContext context, UIText title, UIText message, String defaultText) {
		XWindow w = context == null ? null : context.getXWindow();
		JTextArea area = new JTextArea(defaultText == null ? "" : defaultText, 6, 40);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		JPanel panel = new JPanel(new BorderLayout(0, 6));
		panel.add(new JLabel(String.valueOf(message)), BorderLayout.NORTH);
		panel.add(new JScrollPane(area), BorderLayout.CENTER);
		int answer = JOptionPane.showConfirmDialog(w instanceof Component ? (Component) w : null, panel, String.valueOf(title),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? area.getText() : null;
	}
}
