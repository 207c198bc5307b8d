// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs.pleasewait: the content of a please-wait dialog: a message, a progress bar and an abort button.
package com.calnolio.lisa.widgets.dialogs.pleasewait;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class PleaseWaitDialogContent<T>  {

	/** A progress bar whose text is a data value. */
	public static class ProgressBar extends JProgressBar {
		public void setText(Data<?> text) {
			setString(text == null || text.isNIL() ? "" : String.valueOf(text));
		}
	}

	protected final JPanel contentPane = new JPanel();
	protected final InnerFormPanel mainPanel = new InnerFormPanel();
	protected final ProgressBar progressBar = new ProgressBar();
	protected final LNButton abortButton = new LNButton(UIText.DE("Abbrechen"));
	private final LNLabel messageLabel = LNLabel.createEmptyText();
	private final Runnable abortRunnable;
	private final UserAbortController abortController;

	public PleaseWaitDialogContent(Data<?> title, Runnable abortRunnable, UserAbortController abortController) {
		this.abortRunnable = abortRunnable;
		this.abortController = abortController;
		mainPanel.getFormLayout().add(0, 0, messageLabel, FormPanel.HORIZONTAL_FILL);
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(contentPane);
		layout.addRow(mainPanel, FormPanel.HORIZONTAL_FILL);
		layout.addRow(abortButton, FormPanel.EAST);
		abortButton.addActionListener(e -> abort());
		// the listeners live while the content is shown
		contentPane.addHierarchyListener(e -> {
			if ((e.getChangeFlags() & java.awt.event.HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
				if (contentPane.isDisplayable()) {
					registerListeners();
				} else {
					deregisterListeners();
					onClose();
				}
			}
		});
	}

	public void setMessage(Data<?> message) {
		messageLabel.setText(message);
	}

	/** The user aborts: the controller is told, then the runnable runs. */
	protected void abort() {
		if (abortController != null) {
			abortController.pleaseAbort();
		}
		if (abortRunnable != null) {
			abortRunnable.run();
		}
	}

	protected void onCancel() {
		abort();
	}

	protected void registerListeners() {
	}

	protected void deregisterListeners() {
	}

	protected void onClose() {
	}
}
