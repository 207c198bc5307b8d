// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: tells that a port is taken and asks for another one in a modal Swing dialog: the port entered, or -1 when the user ends the program instead.
package com.calnolio.lisa.widgets.dialogs;

public class LNPortExceptionDialogCreator  {

	/**
	 * Shows the message with a field holding the port; OK gives the number entered (asked again while it is no port
	 * from 1 to 65535), the exit button or closing the dialog gives -1. The help ID is not used (no help here).
	 */
	public static int showDialog(ln.ui_x.frame.XFrame frame, com.calnolio.lisa.ui.DefaultUIContext uiContext, ln.base_data.Data windowTitle, ln.base_data.Data message, int port, boolean ownInstanceDetected, Object helpID, ln.base_data.i18n.UIText exitButtonText) {
		String text = String.valueOf(message) + "\n\n" + (ownInstanceDetected
				? "Der Port " + port + " wird schon von einem laufenden Server belegt."
				: "Der Port " + port + " ist belegt.") + "\nPort:";
		javax.swing.JTextField portField = new javax.swing.JTextField(String.valueOf(port), 6);
		Object[] buttons = { "OK", String.valueOf(exitButtonText) };
		while (true) {
			int choice = javax.swing.JOptionPane.showOptionDialog(frame, new Object[] { text, portField }, String.valueOf(windowTitle),
					javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE, null, buttons, buttons[0]);
			if (choice != 0) {
				return -1;
			}
			try {
				int entered = Integer.parseInt(portField.getText().trim());
				if (entered > 0 && entered <= 65535) {
					return entered;
				}
			} catch (NumberFormatException e) {
				// asked again
			}
		}
	}
}
