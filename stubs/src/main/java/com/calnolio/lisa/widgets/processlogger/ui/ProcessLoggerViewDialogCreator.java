// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger.ui: shows a process log (the element's name, its messages and those of its children, indented) in a Swing dialog with a close button.
package com.calnolio.lisa.widgets.processlogger.ui;

import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

public class ProcessLoggerViewDialogCreator  {

	/** Shows the log of the element (a ProcessLogElement; anything else as its text), modal if asked. */
	public static void showDialog(Object parent, com.calnolio.common.dom.base.DOMUIContext uiContext, ln.base_data.i18n.UIText title, Object logElement, boolean modal) {
		StringBuilder text = new StringBuilder();
		if (logElement instanceof ProcessLogElement) {
			append(text, (ProcessLogElement) logElement, "");
		} else {
			text.append(logElement);
		}
		javax.swing.JTextArea area = new javax.swing.JTextArea(text.toString(), 20, 70);
		area.setEditable(false);
		java.awt.Window owner = parent instanceof java.awt.Window ? (java.awt.Window) parent
				: parent instanceof java.awt.Component ? javax.swing.SwingUtilities.getWindowAncestor((java.awt.Component) parent) : null;
		javax.swing.JDialog dialog = new javax.swing.JDialog(owner, String.valueOf(title),
				modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
		javax.swing.JButton close = new javax.swing.JButton("Schließen");
		close.addActionListener(e -> dialog.dispose());
		javax.swing.JPanel buttons = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		buttons.add(close);
		dialog.getContentPane().add(new javax.swing.JScrollPane(area), java.awt.BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, java.awt.BorderLayout.SOUTH);
		dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	private static void append(StringBuilder text, ProcessLogElement element, String indent) {
		text.append(indent).append(element.getName()).append('\n');
		for (ProcessLogElement.Message message : element.getMessages()) {
			text.append(indent).append("  ").append(message.type).append(": ").append(message.summary);
			if (message.details != null) {
				text.append(" (").append(message.details).append(')');
			}
			text.append('\n');
		}
		for (ProcessLogElement child : element.getChildren()) {
			append(text, child, indent + "  ");
		}
	}
}
