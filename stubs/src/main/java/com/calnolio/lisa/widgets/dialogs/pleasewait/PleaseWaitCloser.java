// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs.pleasewait: closes a please-wait dialog from the task that runs behind it.
package com.calnolio.lisa.widgets.dialogs.pleasewait;

import java.awt.Window;

import javax.swing.SwingUtilities;

public class PleaseWaitCloser extends com.calnolio.lisa.widgets.Closable {

	private volatile Window dialog;
	private volatile boolean closed;

	void attach(Window dialog) {
		this.dialog = dialog;
		if (closed) {
			close();
		}
	}

	public void close() {
		closed = true;
		Window w = dialog;
		if (w != null) {
			SwingUtilities.invokeLater(w::dispose);
		}
	}
}
