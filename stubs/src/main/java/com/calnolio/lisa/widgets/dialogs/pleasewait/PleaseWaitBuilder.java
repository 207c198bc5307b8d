// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs.pleasewait: builds a please-wait dialog that shows a message (and status) while a task runs.
package com.calnolio.lisa.widgets.dialogs.pleasewait;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.interrupt.UserAbortController;

import ln.base_data.Data;

public class PleaseWaitBuilder {

	private UIContext uiContext;
	private Data<?> message;
	private Runnable task;
	private UserAbortController userAbortController;
	private PleaseWaitStatusForwarder statusForwarder;
	private PleaseWaitCloser closer = new PleaseWaitCloser();
	private Dimension prefSize;

	public PleaseWaitBuilder setUiContext(UIContext uiContext) {
		this.uiContext = uiContext;
		return this;
	}

	public PleaseWaitBuilder setMessage(Data<?> message) {
		this.message = message;
		return this;
	}

	public PleaseWaitBuilder setTask(Runnable task) {
		this.task = task;
		return this;
	}

	public PleaseWaitBuilder setUserAbortController(UserAbortController userAbortController) {
		this.userAbortController = userAbortController;
		return this;
	}

	public PleaseWaitBuilder setStatusForwarder(PleaseWaitStatusForwarder statusForwarder) {
		this.statusForwarder = statusForwarder;
		return this;
	}

	public PleaseWaitBuilder setCloser(PleaseWaitCloser closer) {
		this.closer = closer;
		return this;
	}

	public PleaseWaitBuilder setPrefSize(int width, int height) {
		this.prefSize = new Dimension(width, height);
		return this;
	}

	/** Shows the dialog (not modal); the closer closes it. */
	public JDialog build() {
		Window owner = uiContext != null && uiContext.getXWindow() instanceof Window ? (Window) uiContext.getXWindow() : null;
		JDialog dialog = new JDialog(owner);
		JLabel messageLabel = new JLabel(message == null ? "" : String.valueOf(message));
		JLabel statusLabel = new JLabel(" ");
		dialog.getContentPane().add(messageLabel, BorderLayout.CENTER);
		dialog.getContentPane().add(statusLabel, BorderLayout.SOUTH);
		if (statusForwarder != null) {
			Timer timer = new Timer(250, e -> statusLabel.setText(statusForwarder.getLastStatus() == null ? " " : String.valueOf(statusForwarder.getLastStatus())));
			timer.start();
			dialog.addWindowListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowClosed(java.awt.event.WindowEvent e) {
					timer.stop();
				}
			});
		}
		dialog.pack();
		if (prefSize != null) {
			dialog.setSize(prefSize);
		}
		dialog.setLocationRelativeTo(owner);
		closer.attach(dialog);
		dialog.setVisible(true);
		return dialog;
	}

	/** Shows the dialog and runs the task on its own thread; the dialog closes when the task ends. */
	public void buildAndShow() {
		build();
		Thread t = new Thread(() -> {
			try {
				if (task != null) {
					task.run();
				}
			} finally {
				closer.close();
			}
		}, "please-wait task");
		t.start();
	}

	public UserAbortController getUserAbortController() {
		return userAbortController;
	}
}
