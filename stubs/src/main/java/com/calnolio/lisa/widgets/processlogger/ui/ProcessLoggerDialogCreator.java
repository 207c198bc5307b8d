// Stand-in for the maker's library com.calnolio.lisa.widgets: runs a process logger task on its own thread while a modal Swing dialog shows its title and progress text, with an abort button; the dialog closes when the task ends.
package com.calnolio.lisa.widgets.processlogger.ui;

public class ProcessLoggerDialogCreator  {

	/** Runs the task while a modal dialog shows its title and progress; the dialog closes when the task ends. */
	public static void startAndShow(Object container, com.calnolio.lisa.ui.UIContext context, ln.base_data.i18n.UIText title,
			com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask<?> task, String threadName, boolean closeOnEnd, ln.base_data.text.Text progressText) {
		java.awt.Window owner = container instanceof java.awt.Component ? javax.swing.SwingUtilities.getWindowAncestor((java.awt.Component) container) : null;
		javax.swing.JDialog dialog = new javax.swing.JDialog(owner, String.valueOf(title), java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		javax.swing.JButton abort = new javax.swing.JButton("Abort");
		abort.addActionListener(ev -> task.getUserAbortController().pleaseAbort());
		dialog.getContentPane().add(new javax.swing.JLabel(String.valueOf(progressText)), java.awt.BorderLayout.CENTER);
		dialog.getContentPane().add(abort, java.awt.BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		Thread thread = new Thread(() -> {
			try {
				task.execute();
			} catch (com.calnolio.lisa.util.interrupt.UserAbortedException | RuntimeException ex) {
				task.logError(ex);
			} finally {
				javax.swing.SwingUtilities.invokeLater(dialog::dispose);
			}
		}, threadName);
		thread.setDaemon(true);
		thread.start();
		if (thread.isAlive()) {
			dialog.setVisible(true);
		}
	}
}
