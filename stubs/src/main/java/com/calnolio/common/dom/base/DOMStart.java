// Stand-in for the maker's library com.calnolio.common: opens the DOM editor: a dialog with the section's toolbar, the DOM's tree and the selected element's details, read from a file; OK asks the callback whether it may commit, writes the DOM back to the file and tells the callback.
package com.calnolio.common.dom.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;

import ln.ui_x.XWindow;

public class DOMStart {

	/** Shows the editor of the DOM in the file (a new DOM where the file is empty or missing) and returns its section; the dialog is modal when asked. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object showDialogFromFileWithoutPleaseWait(com.calnolio.lisa.ui.UIContext uiContext, ln.base_data.i18n.UIText title, com.calnolio.common.dom.base.section.DOMSectionConfig sectionConfig, Object explorerConfig, com.calnolio.common.dom.base.section.DOMLicenseProvider licenseProvider, java.io.File file, com.calnolio.common.dom.base.DialogCallback dialogCallback, boolean modal, java.lang.String helpSuffix, long timestamp) throws java.io.IOException {
		AbstractDOMRootNode root = file != null && file.length() > 0
				? DOMImportExportHandler.createHandlerForDOMExecution().loadWithoutLicenseChecking(file, sectionConfig.createDOMXMLStreamHandler())
				: sectionConfig.createNewDOM();
		DOMExplorerDetailSection section = new DOMExplorerDetailSection(sectionConfig, (DOMExplorerConfig) explorerConfig, root, uiContext);
		XWindow owner = uiContext == null ? null : uiContext.getXWindow();
		EditorDialog dialog = new EditorDialog(owner instanceof Window ? (Window) owner : null, section, file, dialogCallback);
		dialog.setTitle(String.valueOf(title));
		dialog.setModal(modal);
		ToolBar toolBar = new ToolBar();
		sectionConfig.fillToolBar(toolBar, section, true);
		dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(section, BorderLayout.CENTER);
		dialog.setSize(1200, 750);
		dialog.setLocationRelativeTo(owner instanceof Component ? (Component) owner : null);
		if (SwingUtilities.isEventDispatchThread() || !modal) {
			dialog.setVisible(true);
		} else {
			SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		}
		return section;
	}

	/** The editor's window: OK and Cancel below the section. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static final class EditorDialog extends JDialog implements XWindow {

		private static final long serialVersionUID = 1L;

		EditorDialog(Window owner, DOMExplorerDetailSection section, java.io.File file, DialogCallback callback) {
			super(owner);
			section.setXWindow(this);
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			JButton ok = new JButton("OK");
			JButton cancel = new JButton("Abbrechen");
			ok.addActionListener(event -> {
				section.commitChanges();
				if (!callback.canCommit(section)) {
					return;
				}
				if (section.hasChanged() && file != null && !DOMUserActions.saveToFile(section, file, System.getProperty("user.name"))) {
					return;
				}
				dispose();
				callback.dialogCommitted();
			});
			Runnable canceled = () -> {
				dispose();
				callback.dialogCanceled();
			};
			cancel.addActionListener(event -> canceled.run());
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					canceled.run();
				}
			});
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(ok);
			buttons.add(cancel);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(buttons, BorderLayout.SOUTH);
		}
	}
}
