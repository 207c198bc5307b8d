// Stand-in for the maker's library com.calnolio.lisa.doc.editor: base of the HTML editors (a Swing panel keeping hyperlink listeners); made with a document source it shows that document read-only (an EmbeddedHTMLEditor inside).
package com.calnolio.lisa.doc.editor;

public class HTMLEditor extends javax.swing.JPanel {

	public HTMLEditor() {
	}

	protected final java.util.List<javax.swing.event.HyperlinkListener> listenersHyperlink = new java.util.ArrayList<>();

	/** The read-only view inside, when made with a document source. */
	private EmbeddedHTMLEditor view;

	/** Shows the source's document read-only. */
	public HTMLEditor(com.calnolio.lisa.ui.UIContext uiContext, com.calnolio.lisa.doc.MediaDocumentSource documentSource, com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig config) {
		super(new java.awt.BorderLayout());
		view = new EmbeddedHTMLEditor(uiContext, documentSource, config);
		add(view, java.awt.BorderLayout.CENTER);
	}

	/** The listener hears the links followed in the document. */
	public void addHyperlinkListener(javax.swing.event.HyperlinkListener listener) {
		listenersHyperlink.add(listener);
		if (view != null) {
			view.addHyperlinkListener(listener);
		}
	}
}
