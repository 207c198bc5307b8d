// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: asks for the target file of a backup and, optionally, a custom encryption password.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import com.calnolio.lisa.security.EncryptionPassword;
import com.calnolio.lisa.security.PasswordEncoding;
import com.calnolio.lisa.ui.UIContext;

import ln.imdb.string.ModelKey;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.result.GenericResult;

public class BackupEncryptionDialogCreator {

	/** The chosen file; the password is set only if the user chose a custom one. */
	public static class EncryptionResult extends GenericResult<File> {

		private final boolean useCustomPassword;
		private final EncryptionPassword password;

		public EncryptionResult(boolean dialogCanceled, File file, boolean useCustomPassword, EncryptionPassword password) {
			super(dialogCanceled, file);
			this.useCustomPassword = useCustomPassword;
			this.password = password;
		}

		public boolean isUseCustomPassword() {
			return useCustomPassword;
		}

		public EncryptionPassword getPassword() {
			return password;
		}
	}

	public static EncryptionResult showForFinancialClient(XWindow owner, UIContext context, ModelKey modelKey) {
		Component parent = owner instanceof Component ? (Component) owner : null;
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Datensicherung speichern");
		if (modelKey != null) {
			chooser.setSelectedFile(new File(modelKey.getName() + ".lnarc"));
		}
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return new EncryptionResult(true, null, false, null);
		}
		JCheckBox custom = new JCheckBox("Eigenes Kennwort zur Verschlüsselung verwenden");
		JPasswordField password = new JPasswordField(20);
		JPasswordField reentered = new JPasswordField(20);
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(custom);
		panel.add(new JLabel());
		panel.add(new JLabel("Kennwort:"));
		panel.add(password);
		panel.add(new JLabel("Kennwort wiederholen:"));
		panel.add(reentered);
		while (true) {
			if (JOptionPane.showConfirmDialog(parent, panel, "Verschlüsselung", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
				return new EncryptionResult(true, null, false, null);
			}
			if (!custom.isSelected()) {
				return new EncryptionResult(false, chooser.getSelectedFile(), false, null);
			}
			char[] chars = password.getPassword();
			if (chars.length > 0 && Arrays.equals(chars, reentered.getPassword())) {
				return new EncryptionResult(false, chooser.getSelectedFile(), true,
						new EncryptionPassword(PasswordEncoding.encode(new String(chars))));
			}
			JOptionPane.showMessageDialog(parent, "Die Kennwörter sind leer oder stimmen nicht überein.", "Verschlüsselung",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
