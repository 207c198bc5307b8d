// Stand-in for the maker's library com.calnolio.lisa.report: a modal Swing dialog that shows a SimpleTableReport with a headline.
package com.calnolio.lisa.report;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.calnolio.lisa.ui.UIContext;
import ln.base_data.Data;

public final class SimpleTableReportDialogCreator {

	/** How rows may be selected in the dialog. */
	public enum SelectionConfig {
		NO_SELECTION, SINGLE_SELECTION, SINGLE_SELECTION_WITH_NO_SELECTION_REQUIRED, MULTI_SELECTION
	}

	private final Object window;
	private final Data<?> title;
	private final Object headline;
	private final SimpleTableReport report;
	private boolean cancelButtonHidden;

	private SimpleTableReportDialogCreator(Object window, Data<?> title, Object headline, SimpleTableReport report) {
		this.window = window;
		this.title = title;
		this.headline = headline;
		this.report = report;
	}

	public static SimpleTableReportDialogCreator create(Object window, UIContext context, Data<?> title, Object headline,
			SimpleTableReport report, SelectionConfig selectionConfig) {
		return new SimpleTableReportDialogCreator(window, title, headline, report);
	}

	public SimpleTableReportDialogCreator withHiddenCancelButton() {
		cancelButtonHidden = true;
		return this;
	}

	/** Shows the dialog and waits until it is closed. */
	public void show() {
		Window owner = window instanceof Component ? SwingUtilities.getWindowAncestor((Component) window) : null;
		if (window instanceof Window) {
			owner = (Window) window;
		}
		JDialog dialog = new JDialog(owner, String.valueOf(title), java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		SimpleTableReportViewer viewer = new SimpleTableReportViewer();
		viewer.setSimpleTable(report);
		dialog.getContentPane().add(new JLabel(headline == null ? "" : String.valueOf(headline)), BorderLayout.NORTH);
		dialog.getContentPane().add(viewer, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> dialog.dispose());
		buttons.add(ok);
		if (!cancelButtonHidden) {
			JButton cancel = new JButton("Abbrechen");
			cancel.addActionListener(e -> dialog.dispose());
			buttons.add(cancel);
		}
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(700, 450);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
