// Stand-in for the maker's library ln.ui_x: a dialog with OK and Cancel buttons under its content.
package ln.ui_x.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JPanel;

import com.calnolio.lisa.widgets.LNButton;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class XOKCancelDialog extends XDialog {

	private final LNButton okButton = new LNButton(Text.valueOf("OK"));
	private final LNButton cancelButton = new LNButton(Text.valueOf("Abbrechen"));

	public XOKCancelDialog(Window owner) {
		super(owner);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(e -> commit());
		cancelButton.addActionListener(e -> cancel());
		getRootPane().setDefaultButton(okButton);
	}

	void setButtons(Data<?> okText, Data<?> cancelText, boolean cancelVisible, boolean okUsable) {
		if (okText != null) {
			okButton.setText(String.valueOf(okText));
		}
		if (cancelText != null) {
			cancelButton.setText(String.valueOf(cancelText));
		}
		cancelButton.setVisible(cancelVisible);
		okButton.setUsable(okUsable);
	}

	public LNButton getOkButton() {
		return okButton;
	}

	public void setOKButtonUsable(boolean usable) {
		okButton.setUsable(usable);
	}
}
