// Stand-in for the maker's library com.calnolio.lisa.doc.editor: an editor of a media document's text (a Swing text pane in a scroll pane); edits go to the document source.
package com.calnolio.lisa.doc.editor;

public class EditableHTMLEditor extends HTMLEditor {

	private boolean usable;

	private final HTMLEditorComponent editor;

	/** The config (what the editor offers) is not used: the pane edits plain text. */
	public EditableHTMLEditor(Object uiContext, Object documentSource, Object config) {
		editor = new HTMLEditorComponent(documentSource instanceof com.calnolio.lisa.doc.MediaDocumentSource ? (com.calnolio.lisa.doc.MediaDocumentSource) documentSource : null, true);
		setLayout(new java.awt.BorderLayout());
		add(new javax.swing.JScrollPane(editor), java.awt.BorderLayout.CENTER);
	}

	public HTMLEditorComponent getHTMLEditor() {
		return editor;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
		editor.setEditable(usable);
	}
}
