// Stand-in for the maker's library com.calnolio.common: user actions of the DOM editor: writing the section's DOM to its file.
package com.calnolio.common.dom.base.section;

public interface DOMUserActions {

	/** Writes the section's DOM to the file in its XML format; false, after telling the user, where it can't. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean saveToFile(com.calnolio.common.dom.base.section.DOMExplorerDetailSection section, java.io.File file, java.lang.String userName) {
		section.commitChanges();
		com.calnolio.common.dom.base.node.AbstractDOMRootNode root = section.getCurrentDOMRoot();
		com.calnolio.common.dom.base.io.DOMXMLStreamHandler handler = section.getSectionConfig().createDOMXMLStreamHandler();
		try {
			com.calnolio.common.dom.base.node.DOMImportExportHandler.createHandlerForDOMExecution().save(root, file, handler, null);
			return true;
		} catch (java.io.IOException e) {
			javax.swing.JOptionPane.showMessageDialog(section, String.valueOf(e.getMessage()), String.valueOf(section.getSectionConfig().getDOMSectionName()),
					javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/** An action whose enabled state follows the section; the section asks it to update after changes. */
	interface StatefulUserAction {
		void updateState();
	}
}
