// Stand-in for the maker's library com.calnolio.lisa.doc.editor: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.editor;

public class HTMLEditor extends javax.swing.JPanel {

	public HTMLEditor() {
	}


	protected final java.util.List<javax.swing.event.HyperlinkListener> listenersHyperlink = new java.util.ArrayList<>();

	public HTMLEditor(com.calnolio.lisa.ui.UIContext a, com.calnolio.lisa.doc.MediaDocumentSource b, com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig c) {
	}

	public void addHyperlinkListener(javax.swing.event.HyperlinkListener a) {
		listenersHyperlink.add(a);
	}
}
